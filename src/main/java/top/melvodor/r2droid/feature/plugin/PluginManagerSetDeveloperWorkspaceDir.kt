/*
 * Sets or clears the developer workspace directory, then saves, publishes and refreshes the
 * catalog.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun PluginManager.setDeveloperWorkspaceDir(path: String?): Result<Unit> {
    ensureInitialized()
    return runCatching {
        // Whitespace-only input such as "  " becomes null.
        val normalized = path?.trim()?.ifBlank { null }
        val updated = _developerConfig.value.copy(workspaceDir = normalized)
        writeDeveloperConfig(updated)
        _developerConfig.value = updated
        refreshCatalog()
    }
}
