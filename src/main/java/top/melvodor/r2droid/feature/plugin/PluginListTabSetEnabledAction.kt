/*
 * Asks the caller to flip the plugin's enabled flag, passing its id and the negated current value.
 */
package top.melvodor.r2droid.feature.plugin

internal class PluginListTabSetEnabledAction(
    private val onSetEnabled: (String, Boolean) -> Unit,
    private val plugin: InstalledPlugin,
) : () -> Unit {
    override fun invoke() {
        onSetEnabled(
            plugin.state.id,
            !plugin.state.enabled,
        )
    }
}
