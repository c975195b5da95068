/*
 * Marks this plugin as the selected one by writing it into shared state.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.MutableState

internal class PluginListTabSelectAction(
    private val plugin: InstalledPlugin,
    private val selectedPluginState: MutableState<InstalledPlugin?>,
) : () -> Unit {
    override fun invoke() {
        selectedPluginState.value = plugin
    }
}
