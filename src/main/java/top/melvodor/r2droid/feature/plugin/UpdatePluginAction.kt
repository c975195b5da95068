/*
 * Suspending action that asks PluginManager to update one plugin by id, ignoring its scope.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.coroutines.CoroutineScope

internal class UpdatePluginAction(private val pluginId: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        PluginManager.update(pluginId)
    }
}
