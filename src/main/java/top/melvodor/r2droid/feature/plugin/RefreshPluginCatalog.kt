/*
 * Suspending call that asks PluginManager to refresh the plugin catalog.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun refreshPluginCatalog() {
    PluginManager.refreshCatalog()
}
