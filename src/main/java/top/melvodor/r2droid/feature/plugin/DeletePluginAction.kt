/*
 * Suspending action that uninstalls one plugin by id through PluginManager, ignoring its scope.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.coroutines.CoroutineScope

internal class DeletePluginAction(private val pluginId: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        PluginManager.uninstall(pluginId)
    }
}
