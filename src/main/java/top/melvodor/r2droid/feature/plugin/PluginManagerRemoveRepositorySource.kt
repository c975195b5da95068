/*
 * Removes one repository source case-insensitively, saves the shorter list, publishes it, then
 * refreshes the catalog.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun PluginManager.removeRepositorySource(url: String): Result<Unit> {
    ensureInitialized()
    return runCatching {
        val normalized = normalizeRepositorySource(url)
        val updated = deduplicateSourcesIgnoreCase(_repositorySources.value.filterNot { it.equals(normalized, ignoreCase = true) })
        writeRepositorySources(updated)
        // Updated only after a successful write.
        _repositorySources.value = updated
        refreshCatalog()
    }
}
