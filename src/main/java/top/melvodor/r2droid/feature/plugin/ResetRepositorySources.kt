/*
 * Suspending call restoring PluginManager's repository sources to their default set.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun resetRepositorySources() {
    PluginManager.resetRepositorySourcesToDefault()
}
