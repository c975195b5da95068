/*
 * Suspending action that enables or disables one plugin through PluginManager; setEnabled takes
 * the flag before the id.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.coroutines.CoroutineScope

internal class SetPluginEnabledAction(private val pluginId: String, private val enabled: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        PluginManager.setEnabled(enabled, pluginId)
    }
}
