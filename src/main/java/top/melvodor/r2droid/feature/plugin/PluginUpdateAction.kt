/*
 * Installs a plugin from its current catalog entry, found by id.
 */
package top.melvodor.r2droid.feature.plugin

import kotlin.Result

internal class PluginUpdateAction(
    private val pluginId: String
) {
    suspend fun run(): Result<Unit> {
        PluginManager.ensureInitialized()
        // The first catalog item with this id is used; a missing id fails without calling install.
        val entry = PluginManager._catalog.value.firstOrNull { it.indexEntry.id == pluginId }?.indexEntry
            ?: return Result.failure(IllegalStateException("plugin not found in catalog: $pluginId"))
        return PluginManager.install(entry)
    }
}
