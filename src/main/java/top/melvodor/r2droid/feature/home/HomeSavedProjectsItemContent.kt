/*
 * Draws one saved-projects row as a SavedProjectCard, sending restore to the view model and delete
 * to the caller's handler.
 */
package top.melvodor.r2droid.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.melvodor.r2droid.core.data.model.SavedProject

@Composable
internal fun LazyItemScope.HomeSavedProjectsItemContent(
    items: List<SavedProject>,
    index: Int,
    viewModel: HomeViewModel,
    context: android.content.Context,
    onDeleteRequest: (SavedProject) -> Unit
) {
    val project = items[index]
    // Keyed on viewModel, context and project, so a recomposition with the same inputs keeps the
    // same lambda and the card sees no new callback.
    val onRestore = remember(viewModel, context, project) { { viewModel.onRestoreProject(context, project) } }
    val onDelete = remember(onDeleteRequest, project) { { onDeleteRequest(project) } }
    SavedProjectCard(
        project,
        onRestore,
        onDelete
    )
}
