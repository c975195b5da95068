/*
 * Draws one saved project as a full-width text row in a lazy list. Its click handler writes the
 * project's script path and display label into Compose state that the caller owns.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.core.data.model.SavedProject

/** One row of the saved project picker; clicking it selects the project and closes the picker. */
class ProjectItemContent(
    private val items: List<SavedProject>,
    private val selectedProjectPath: MutableState<String>,
    private val selectedProjectLabel: MutableState<String>,
    private val showProjectPickerDialog: MutableState<Boolean>
) {
    // scope is the lazy item scope the row is placed in
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the list lookup throws.
        val project = items[index]
        // The label joins the name and the formatted modification time, so a project named demo
        // whose formattedLastModified is T shows "demo (T)".
        val projectLabel = "${project.name} (${project.formattedLastModified})"
        // Clicking stores the script path, not the name, as the selection, together with the same
        // label shown in the row.
        Text(
            text = projectLabel,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = {
                        selectedProjectPath.value = project.scriptPath
                        selectedProjectLabel.value = projectLabel
                        showProjectPickerDialog.value = false
                    }
                )
                .padding(horizontal = 0.dp, vertical = 10.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
