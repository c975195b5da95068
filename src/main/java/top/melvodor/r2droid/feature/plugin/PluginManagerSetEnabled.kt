/*
 * Enables or disables one installed plugin by rewriting its saved state, reloading from disk,
 * refreshing the catalog and logging.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun PluginManager.setEnabled(enabled: Boolean, pluginId: String): Result<Unit> {
    ensureInitialized()
    return runCatching {
        val updated = readInstalledStates().map { state ->
            if (state.id == pluginId) state.copy(enabled = enabled) else state
        }
        writeInstalledStates(updated)
        reloadInstalledFromDisk()
        // The "enable" script runs only when enabling.
        if (enabled) runInstallScriptIfPresent(pluginId, "enable")
        refreshCatalog()
        appendLog("[enable] $pluginId => $enabled")
    }
}
