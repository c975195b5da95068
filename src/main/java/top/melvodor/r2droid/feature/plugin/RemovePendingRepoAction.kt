/*
 * Plain action that marks a repository as pending removal by storing it in shared state, without
 * removing anything itself.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.MutableState

internal class RemovePendingRepoAction(
    private val repo: String,
    private val pendingRemoveRepo: MutableState<String?>
) : () -> Unit {
    override operator fun invoke() {
        pendingRemoveRepo.value = repo
    }
}
