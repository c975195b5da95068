/*
 * Plain action that opens a repository for editing: it records which repository is being edited
 * and prefills the edit input with it.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.MutableState

internal class SelectRepoForEditAction(
    private val repo: String,
    private val editingRepo: MutableState<String?>,
    private val editingSourceInput: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        editingRepo.value = repo
        editingSourceInput.value = repo
    }
}
