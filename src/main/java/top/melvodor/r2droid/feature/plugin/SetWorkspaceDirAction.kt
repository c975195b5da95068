/*
 * Suspending action that hands a directory path to PluginManager as the developer workspace; the
 * scope is unused.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.coroutines.CoroutineScope

internal class SetWorkspaceDirAction(private val path: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        PluginManager.setDeveloperWorkspaceDir(path)
    }
}
