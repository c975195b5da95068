/*
 * Suspending call that turns PluginManager's developer mode on or off.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun setDeveloperMode(enabled: Boolean) {
    PluginManager.setDeveloperModeEnabled(enabled)
}
