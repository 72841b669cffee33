/*
 * Pins down how the four transitive helpers walk a map from project name to configuration name to
 * direct dependencies. Each test builds a small graph, calls a helper with a start project and a
 * configuration name, and compares the returned set. The implementation tests also check the map
 * passed in as the last argument, which the call mutates. All comparisons are set or map equality,
 * so order does not matter.
 */
package replace

import org.junit.Test
import kotlin.test.assertEquals

class TransitiveTest {

    /**
     * Shared by two tests: a is app's implementation dependency, and through a come an api chain b
     * then d, an implementation dependency c and a runtimeOnly dependency r.
     */
    private val implementationConfigs = mapOf(
        "app" to mapOf("implementation" to setOf("a")),
        "a" to mapOf("api" to setOf("b"), "implementation" to setOf("c"), "runtimeOnly" to setOf("r")),
        "b" to mapOf("api" to setOf("d"))
    )

    @Test
    fun runtimeOnlyFollowsEachDirectDepsRuntimeOnlyImplementationAndApiChains() {
        val configs = mapOf(
            "app" to mapOf("runtimeOnly" to setOf("a")),
            "a" to mapOf("runtimeOnly" to setOf("b"), "implementation" to setOf("c"), "api" to setOf("d")),
            "b" to mapOf("runtimeOnly" to setOf("e")),
            "c" to mapOf("implementation" to setOf("f"), "api" to setOf("x")),
            "d" to mapOf("api" to setOf("g"))
        )
        // Traced from app: a is direct, and a brings b, c and d. Then b gives e, c's
        // implementation gives f and d's api gives g. The set leaves out x, which is c's api
        // dependency, while f is included.
        assertEquals(
            setOf("a", "b", "c", "d", "e", "f", "g"),
            transitiveRuntimeOnlyDependencies("app", "runtimeOnly", configs)
        )
    }

    @Test
    fun apiFollowsTheApiChainOnly() {
        val configs = mapOf(
            "app" to mapOf("api" to setOf("a")),
            "a" to mapOf("api" to setOf("b"), "implementation" to setOf("c"))
        )
        assertEquals(setOf("a", "b"), transitiveApiConfigDependencies("app", "api", configs))
    }

    @Test
    fun kspTakesDirectDepsWithoutRecursion() {
        // q is reachable only through p's own ksp entry, and the expected set leaves it out.
        val configs = mapOf("app" to mapOf("ksp" to setOf("p")), "p" to mapOf("ksp" to setOf("q")))
        assertEquals(setOf("p"), transitiveKspDependencies("app", "ksp", configs))
    }

    @Test
    fun implementationAddsApiChainsButNotImplementationDepsAndRegistersEmptyEntryForNonApp() {
        val extend = mutableMapOf<String, MutableMap<String, MutableSet<String>>>()
        assertEquals(
            setOf("a", "b", "d"),
            transitiveImplementationDependencies("app", "implementation", implementationConfigs, emptyList(), extend)
        )
        // Even with an empty project list, app gets an entry whose runtimeOnly set is empty.
        assertEquals(mapOf("app" to mapOf("runtimeOnly" to emptySet<String>())), extend)
    }

    @Test
    fun appProjectGetsRuntimeOnlyImplementationAndApiChainsInExtendConfigs() {
        val extend = mutableMapOf<String, MutableMap<String, MutableSet<String>>>()
        transitiveImplementationDependencies("app", "implementation", implementationConfigs, listOf("app"), extend)
        // The expected set gathers a's runtimeOnly r, its implementation c and its api chain b and
        // d, but not a itself.
        assertEquals(mapOf("app" to mapOf("runtimeOnly" to setOf("r", "c", "b", "d"))), extend)
    }

    @Test
    fun variantConfigNamesFollowTheirOwnVariant() {
        val configs = mapOf(
            "app" to mapOf("debugRuntimeOnly" to setOf("a"), "debugImplementation" to setOf("a")),
            "a" to mapOf("debugImplementation" to setOf("b"), "debugApi" to setOf("c"), "api" to setOf("z"))
        )
        // Every configuration followed keeps the debug prefix, so a's plain api z is left out.
        assertEquals(setOf("a", "b", "c"), transitiveRuntimeOnlyDependencies("app", "debugRuntimeOnly", configs))
        val extend = mutableMapOf<String, MutableMap<String, MutableSet<String>>>()
        assertEquals(
            setOf("a", "c"),
            transitiveImplementationDependencies("app", "debugImplementation", configs, listOf("app"), extend)
        )
        // The extend entry takes the debugRuntimeOnly name, and it holds a's debugImplementation b
        // and debugApi c.
        assertEquals(mapOf("app" to mapOf("debugRuntimeOnly" to setOf("b", "c"))), extend)
    }

    @Test
    fun missingProjectOrConfigGivesEmptySet() {
        val configs = mapOf("app" to mapOf("api" to setOf("a")))
        // "app" exists but lacks the requested configurations, while "missing" is absent entirely.
        // Both must give empty results, and unlike the test with app's implementation entry, the
        // extend map must stay empty.
        for (project in listOf("app", "missing")) {
            assertEquals(emptySet(), transitiveRuntimeOnlyDependencies(project, "runtimeOnly", configs))
            assertEquals(emptySet(), transitiveApiConfigDependencies(project, "debugApi", configs))
            assertEquals(emptySet(), transitiveKspDependencies(project, "ksp", configs))
            val extend = mutableMapOf<String, MutableMap<String, MutableSet<String>>>()
            assertEquals(
                emptySet(),
                transitiveImplementationDependencies(project, "implementation", configs, listOf(project), extend)
            )
            assertEquals(emptyMap(), extend)
        }
    }
}
