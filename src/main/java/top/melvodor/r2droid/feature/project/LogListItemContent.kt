/*
 * Renders one log row and connects its clicks to a multi-select state that all rows share through
 * the same four MutableState holders. A long press enters selection mode, adds the row, disarms
 * range selection and makes the row the anchor. A later click then either extends a range from
 * that anchor or toggles the row.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import top.melvodor.r2droid.util.LogEntry

@Composable
fun LogListItemContent(
    scope: LazyItemScope,
    i: Int,
    items: List<LogEntry>,
    logs: List<LogEntry>,
    selectedIds: MutableState<Set<Long>>,
    selectionMode: MutableState<Boolean>,
    rangeSelectionArmed: MutableState<Boolean>,
    rangeAnchorId: MutableState<Long?>
) {
    val entry = items[i]
    val isSelected = selectedIds.value.contains(entry.id)
    val inSelectionMode = selectionMode.value
    LogItem(
        entry = entry,
        isSelected = isSelected,
        isSelectionMode = inSelectionMode,
        onClick = remember(logs, i, entry) {
            {
                // An armed range takes priority over toggling. Outside selection mode with no
                // armed range, a click does nothing.
                when {
                    rangeSelectionArmed.value -> selectRangeTo(logs, rangeAnchorId, selectedIds, selectionMode, rangeSelectionArmed, i)
                    selectionMode.value -> toggleItemSelection(selectedIds, selectionMode, rangeSelectionArmed, rangeAnchorId, entry)
                }
            }
        },
        onLongClick = remember(entry) {
            {
                selectionMode.value = true
                selectedIds.value = selectedIds.value + entry.id
                rangeSelectionArmed.value = false
                rangeAnchorId.value = entry.id
            }
        }
    )
}
