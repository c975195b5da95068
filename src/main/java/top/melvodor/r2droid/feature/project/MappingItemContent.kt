/*
 * Draws one Frida mapping as a full-width text row in a lazy list. Its click handler writes the
 * chosen base and label into Compose state that the caller owns.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.r2frida.data.FridaMapping

/** One row of the mapping picker; clicking it selects the mapping and closes the picker. */
class MappingItemContent(
    private val items: List<FridaMapping>,
    private val selectedMappingBase: MutableState<String>,
    private val selectedMappingLabel: MutableState<String>,
    private val showMappingPickerDialog: MutableState<Boolean>
) {
    // scope is the lazy item scope the row is placed in
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the lookup throws.
        val mapping = items[index]
        // The base is kept in a local so that the click handler stores the same base the label
        // shows.
        val mappingBase = mapping.base
        // The label is the file path followed by " @ " and the base, so a mapping with path
        // /lib/x.so and base 0x7000 reads "/lib/x.so @ 0x7000".
        val mappingLabel = buildString {
            // A mapping with no file path falls back to a localized placeholder string.
            append(mapping.filePath ?: stringResource(R.string.frida_load_static_project_mapping_unknown_file))
            append(" @ ")
            append(mappingBase)
        }
        // The exact rendered label is stored on click, so the caller can show the selection
        // without building it again.
        Text(
            text = mappingLabel,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = {
                        selectedMappingBase.value = mappingBase
                        selectedMappingLabel.value = mappingLabel
                        showMappingPickerDialog.value = false
                    }
                )
                .padding(horizontal = 0.dp, vertical = 10.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
