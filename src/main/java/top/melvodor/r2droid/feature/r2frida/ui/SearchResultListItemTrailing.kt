/*
 * Draws the two action buttons at the end of a search-result row. The freeze button passes the
 * result's address and type to onToggleFreeze and changes no state itself. Its icon, label and
 * tint follow isFrozen alone, so the button only changes look once the caller supplies an updated
 * flag. The edit button hands the whole result to onEdit.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockClock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult

@Composable
internal fun SearchResultListItemTrailing(
    isFrozen: Boolean,
    onToggleFreeze: (String, String) -> Unit,
    result: FridaSearchResult,
    onEdit: (FridaSearchResult) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Both buttons are 32 dp with 16 dp icons inside.
        IconButton(
            onClick = { onToggleFreeze(result.address, result.type) },
            modifier = Modifier.size(32.dp),
        ) {
            // When frozen, this shows the clock-lock icon, a primary tint and an Unfreeze label;
            // otherwise it shows a plain lock, a muted tint and a Freeze label.
            Icon(
                imageVector = if (isFrozen) Icons.Default.LockClock else Icons.Default.Lock,
                contentDescription = if (isFrozen) "Unfreeze" else "Freeze",
                tint = if (isFrozen)
                    MaterialTheme.colorScheme.primary
                else
                    MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(16.dp),
            )
        }
        IconButton(
            onClick = { onEdit(result) },
            modifier = Modifier.size(32.dp),
        ) {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Write",
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}
