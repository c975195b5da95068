/*
 * Pairs a plugin tab with its owning plugin's id, name and target.
 */
package top.melvodor.r2droid.feature.plugin

data class PluginScreenTabDescriptor(
    val pluginId: String,
    val pluginName: String,
    val target: String,
    val tab: PluginScreenTab,
)
