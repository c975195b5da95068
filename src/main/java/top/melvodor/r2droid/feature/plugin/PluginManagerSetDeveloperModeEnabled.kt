/*
 * Toggles developer mode in a copy of the developer config, saves and publishes it, then refreshes
 * the catalog.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun PluginManager.setDeveloperModeEnabled(enabled: Boolean): Result<Unit> {
    ensureInitialized()
    return runCatching {
        val updated = _developerConfig.value.copy(enabled = enabled)
        writeDeveloperConfig(updated)
        _developerConfig.value = updated
        refreshCatalog()
    }
}
