package replace

/**
 * 某个依赖项这哪个依赖配置跟其他 project 的依赖的传递性
 *
 * @param project 依赖项
 * @param config 依赖项对应的配置
 * @param projectConfigs 所有项目的各个配置跟依赖项
 *
 * @return 一个新的依赖项集合
 */
private fun transitiveConfigDependencies(
    project: String,
    config: String,
    projectConfigs: Map<String, Map<String, Set<String>>>
): Set<String> {
    // 获取当前项目在该配置下的依赖项
    val configDepends = projectConfigs[project] ?: return emptySet()
    val depends = configDepends[config]
    // A missing project or config gives an empty set, and the starting project itself is never
    // part of the result.
    if (depends.isNullOrEmpty()) {
        return emptySet()
    }

    // 创建一个新集合避免上面的 configDepends 被修改掉
    val extendDepends = mutableSetOf<String>()
    extendDepends.addAll(depends)
    depends.forEach {
        // 通过递归的方法添加依赖项
        extendDepends.addAll(transitiveConfigDependencies(it, config, projectConfigs))
    }
    return extendDepends
}

/**
 * 获取传递性的 runtimeOnly 依赖
 *
 * @param project 依赖项
 * @param config runtimeOnly 依赖对应的配置
 * @param projectConfigs 所有项目的各个配置跟依赖项
 *
 * @return 一个新的依赖项集合
 */
private fun transitiveSecRuntimeOnlyDependencies(
    project: String,
    config: String,
    projectConfigs: Map<String, Map<String, Set<String>>>
): Set<String> {
    val extendDepends = mutableSetOf<String>()
    // runtimeOnly
    extendDepends.addAll(transitiveConfigDependencies(project, config, projectConfigs))
    // implementation
    val implementConfig = config.replace("RuntimeOnly", "Implementation")
        .replace("runtimeOnly", "implementation")
    extendDepends.addAll(transitiveConfigDependencies(project, implementConfig, projectConfigs))
    // api
    val apiConfig = config.replace("RuntimeOnly", "Api").replace("runtimeOnly", "api")
    extendDepends.addAll(transitiveConfigDependencies(project, apiConfig, projectConfigs))
    return extendDepends
}

/**
 * 获取传递性的 runtimeOnly 依赖
 *
 * @param project 依赖项
 * @param config runtimeOnly 依赖对应的配置
 * @param projectConfigs 所有项目的各个配置跟依赖项
 *
 * @return 一个新的依赖项集合
 */
fun transitiveRuntimeOnlyDependencies(
    project: String,
    config: String,
    projectConfigs: Map<String, Map<String, Set<String>>>
): Set<String> {
    val configDepends = projectConfigs[project] ?: return emptySet()
    val depends = configDepends[config]
    if (depends.isNullOrEmpty()) {
        return emptySet()
    }

    val extendDepends = mutableSetOf<String>()
    extendDepends.addAll(depends)
    // Each direct dependency is expanded along its runtimeOnly, implementation and api chains, and
    // each chain recurses only through the same config name.
    depends.forEach {
        // 通过递归的方法添加依赖项
        extendDepends.addAll(transitiveSecRuntimeOnlyDependencies(it, config, projectConfigs))
    }
    return extendDepends
}

/**
 * 获取 api 配置项的传递依赖（递归查找）
 *
 * @param project 依赖项
 * @param config api 配置项
 * @param projectConfigs 所有项目的各个配置跟依赖项
 *
 * @return 一个新的依赖项集合
 */
fun transitiveApiConfigDependencies(
    project: String,
    config: String,
    projectConfigs: Map<String, Map<String, Set<String>>>
): Set<String> {
    val extendDepends = mutableSetOf<String>()
    extendDepends.addAll(transitiveConfigDependencies(project, config, projectConfigs))
    return extendDepends
}

/**
 * ksp 配置项仅添加本身的直接依赖
 *
 * @param project 依赖项
 * @param config ksp 配置项
 * @param projectConfigs 所有项目的各个配置跟依赖项
 *
 * @return 一个新的依赖项集合
 */
fun transitiveKspDependencies(
    project: String,
    config: String,
    projectConfigs: Map<String, Map<String, Set<String>>>
): Set<String> {
    // 获取当前项目在该配置下的依赖项
    val configDepends = projectConfigs[project] ?: return emptySet()
    val depends = configDepends[config]
    if (depends.isNullOrEmpty()) {
        return emptySet()
    }

    val extendDepends = mutableSetOf<String>()
    // Only direct dependencies are copied, with no recursion.
    extendDepends.addAll(depends)
    return extendDepends
}

/**
 * 获取 implementation 项的直接依赖，以及这些依赖通过 api 配置传递的依赖
 * app module 的 runtimeOnly 配置也应该添加进来
 *
 * @param project 依赖项
 * @param config implementation 配置项
 * @param projectConfigs 所有项目的各个配置跟依赖项
 * @param appProjectNames 被声明为应用的 module 名称
 * @param projectExtendConfigs <项目名，<runtimeOnly 配置，依赖项>>。项目特有的 runtimeOnly 依赖项，以
 * 便于给 app module 添加额外的 runtimeOnly 配置
 *
 * @return 一个新的依赖项集合
 */
fun transitiveImplementationDependencies(
    project: String,
    config: String,
    projectConfigs: Map<String, Map<String, Set<String>>>,
    appProjectNames: List<String>,
    projectExtendConfigs: MutableMap<String, MutableMap<String, MutableSet<String>>>
): Set<String> {
    val configDepends = projectConfigs[project] ?: return emptySet()
    val depends = configDepends[config]
    if (depends.isNullOrEmpty()) {
        return emptySet()
    }

    val extendDepends = mutableSetOf<String>()
    extendDepends.addAll(depends)

    // The empty map and set are registered in projectExtendConfigs for every project with direct
    // dependencies, app module or not.
    val projectExtendConfig = projectExtendConfigs.getOrPut(project) { mutableMapOf() }
    // Capitalised names are mapped first so variant configs also work: "debugImplementation"
    // becomes "debugRuntimeOnly" and "implementation" becomes "runtimeOnly".
    val dependencyRuntimeOnlyConfig = config.replace("Implementation", "RuntimeOnly")
        .replace("implementation", "runtimeOnly")
    val extendDependencies = projectExtendConfig.getOrPut(dependencyRuntimeOnlyConfig) { mutableSetOf() }
    depends.forEach {
        val apiConfig = config.replace("Implementation", "Api").replace("implementation", "api")
        // Only the api chain of each direct dependency is followed; its own implementation
        // dependencies stay out.
        extendDepends.addAll(transitiveConfigDependencies(it, apiConfig, projectConfigs))

        // 为了给 app module 添加 runtimeOnly 配置的传递，对于应用 module 的依赖先通过传递性的 runtimeOnly 找出来
        if (appProjectNames.contains(project)) {
            // This adds into the set stored in projectExtendConfigs, so results reach the caller
            // through that map, not through the return value.
            extendDependencies.addAll(transitiveSecRuntimeOnlyDependencies(it, dependencyRuntimeOnlyConfig, projectConfigs))
        }
    }
    return extendDepends
}
