package top.melvodor.r2droid.feature.plugin

/**
 * Runs the given code in the plugin's script context.
 */
internal suspend fun PluginRuntime.runPluginScript(pluginId: String, code: String): Result<String> {
    return runCatching {
        // Exceptions from context creation or the script become a failed Result.
        val context = createContext(pluginId)
        executePluginScript(context, code)
    }
}
