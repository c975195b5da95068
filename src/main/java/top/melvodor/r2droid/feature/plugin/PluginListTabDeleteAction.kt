/*
 * Records this plugin as pending deletion by writing it into shared state; nothing is deleted
 * here.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.MutableState

internal class PluginListTabDeleteAction(
    private val plugin: InstalledPlugin,
    private val pendingDeletePluginState: MutableState<InstalledPlugin?>,
) : () -> Unit {
    override fun invoke() {
        pendingDeletePluginState.value = plugin
    }
}
