/*
 * A card for one saved project that shows its name and last-modified time, with restore and delete
 * buttons.
 */
package top.melvodor.r2droid.feature.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.core.data.model.SavedProject

@Composable
internal fun SavedProjectCard(project: SavedProject, onRestore: () -> Unit, onDelete: () -> Unit) {
    // Card's first argument is its onClick, so tapping anywhere on the card calls onRestore, the
    // same as the restore button.
    Card(onRestore, Modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(project.name, style = MaterialTheme.typography.titleMedium)
                Text(project.formattedLastModified, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The icon contents are lambdas defined outside this function, so each recomposition
            // passes the same instances.
            IconButton(onRestore, content = restoreProjectIconLambda)
            IconButton(onDelete, content = deleteProjectIconLambda)
        }
    }
}
