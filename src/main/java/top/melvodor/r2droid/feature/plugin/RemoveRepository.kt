/*
 * Asks PluginManager, suspending, to remove the given repository source.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun removeRepository(repo: String) {
    PluginManager.removeRepositorySource(repo)
}
