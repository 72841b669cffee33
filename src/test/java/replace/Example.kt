/*
 * Prints the dependency sets that each transitive helper returns for one configuration of a
 * five-project graph, then prints the map that the implementation call fills in as a side effect.
 */
package replace

fun main() {
    val projectConfigs = mapOf(
        "app" to mapOf(
            "implementation" to setOf("feature"),
            "runtimeOnly" to setOf("logging"),
            "ksp" to setOf("processor")
        ),
        "feature" to mapOf("api" to setOf("core"), "implementation" to setOf("network")),
        "core" to mapOf("api" to setOf("model")),
        "network" to mapOf("runtimeOnly" to setOf("okio")),
        "logging" to mapOf("implementation" to setOf("core"))
    )
    // Starts empty and is filled only by transitiveImplementationDependencies, so it has to be
    // printed after that call.
    val projectExtendConfigs = mutableMapOf<String, MutableMap<String, MutableSet<String>>>()

    println("runtimeOnly:    " + transitiveRuntimeOnlyDependencies("app", "runtimeOnly", projectConfigs))
    println("api:            " + transitiveApiConfigDependencies("feature", "api", projectConfigs))
    println("ksp:            " + transitiveKspDependencies("app", "ksp", projectConfigs))
    // Listing "app" here lets its runtimeOnly entry in projectExtendConfigs be filled;
    // TransitiveTest shows that an empty list leaves that entry empty.
    println("implementation: " + transitiveImplementationDependencies(
        "app", "implementation", projectConfigs, listOf("app"), projectExtendConfigs
    ))
    println("projectExtendConfigs: $projectExtendConfigs")
}
