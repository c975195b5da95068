/*
 * Suspends until PluginManager installs the plugin this index entry describes.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun installPlugin(entry: PluginIndexEntry) {
    PluginManager.install(entry)
}
