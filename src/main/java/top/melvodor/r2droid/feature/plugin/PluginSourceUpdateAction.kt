/*
 * Replaces one stored repository source with another, then persists the list, publishes it and
 * refreshes the catalog.
 */
package top.melvodor.r2droid.feature.plugin

import kotlin.Result

internal class PluginSourceUpdateAction(
    private val oldUrl: String,
    private val newUrl: String
) {
    suspend fun run(): Result<Unit> {
        PluginManager.ensureInitialized()
        return runCatching {
            val before = PluginManager.normalizeRepositorySource(oldUrl)
            val after = PluginManager.normalizeRepositorySource(newUrl)
            if (after.isBlank()) throw IllegalStateException("empty source url")

            val current = PluginManager._repositorySources.value.toMutableList()
            // Matching ignores case, so a differently cased old URL still finds its entry; only
            // the first match is replaced.
            val index = current.indexOfFirst { it.equals(before, ignoreCase = true) }
            if (index < 0) throw IllegalStateException("source not found")
            current[index] = after

            val normalized = PluginManager.deduplicateSourcesIgnoreCase(current)
            // Storage is written before the in-memory list, so a failed write leaves the published
            // sources unchanged.
            PluginManager.writeRepositorySources(normalized)
            PluginManager._repositorySources.value = normalized
            PluginManager.refreshCatalog()
        }
    }
}
