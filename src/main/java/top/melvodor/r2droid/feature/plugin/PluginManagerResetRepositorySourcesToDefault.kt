/*
 * Replaces all repository sources with one default index URL, saves and publishes it, then
 * refreshes the catalog.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun PluginManager.resetRepositorySourcesToDefault(): Result<Unit> {
    ensureInitialized()
    return runCatching {
        val updated = listOf("https://plugins.example/index.json")
        writeRepositorySources(updated)
        _repositorySources.value = updated
        refreshCatalog()
    }
}
