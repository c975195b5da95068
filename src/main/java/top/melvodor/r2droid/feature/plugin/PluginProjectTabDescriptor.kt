/*
 * Bundles a PluginProjectTab with the id and name of its plugin.
 */
package top.melvodor.r2droid.feature.plugin

data class PluginProjectTabDescriptor(
    val pluginId: String,
    val pluginName: String,
    val tab: PluginProjectTab
)
