/*
 * Renders one search result as a Material list item, with the address as a monospace headline and
 * the value and type stacked beneath it. Freeze and edit buttons sit at the end of the row. The
 * callbacks and the frozen flag are only passed through to those trailing buttons, and this body
 * itself reads just the result's three text fields.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult

@Composable
internal fun SearchResultListItemBody(
    result: FridaSearchResult,
    onToggleFreeze: (String, String) -> Unit,
    onEdit: (FridaSearchResult) -> Unit,
    isFrozen: Boolean,
) {
    ListItem(
        headlineContent = {
            Text(
                text = result.address,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 12.sp,
            )
        },
        supportingContent = {
            Column {
                // The value keeps the headline's monospace style but is one size smaller and in a
                // muted colour.
                Text(
                    text = result.value,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
                // The type is drawn at 60% opacity, making it the least prominent of the three
                // lines.
                Text(
                    text = result.type,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                    fontSize = 10.sp,
                )
            }
        },
        trailingContent = { SearchResultListItemTrailing(isFrozen, onToggleFreeze, result, onEdit) },
    )
}
