/*
 * Loads the saved projects through the view model into Compose state, and keeps the loading flag
 * raised while the suspending fetch runs.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.MutableState

import top.melvodor.r2droid.core.data.model.SavedProject

suspend fun loadSavedProjects(
    viewModel: ProjectViewModel,
    loadingSavedProjects: MutableState<Boolean>,
    savedProjects: MutableState<List<SavedProject>>,
    showLoadStaticProjectDialog: MutableState<Boolean>
) {
    loadingSavedProjects.value = true
    val scripts = viewModel.getAllSavedProjects()
    savedProjects.value = scripts
    loadingSavedProjects.value = false
    // The dialog opens only after the list has been stored.
    showLoadStaticProjectDialog.value = true
}
