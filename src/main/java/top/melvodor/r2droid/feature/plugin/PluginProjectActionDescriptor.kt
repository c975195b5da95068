/*
 * Bundles a PluginProjectAction with the id and name of its plugin.
 */
package top.melvodor.r2droid.feature.plugin

data class PluginProjectActionDescriptor(
    val pluginId: String,
    val pluginName: String,
    val action: PluginProjectAction
)
