/*
 * Draws one cell of the utility tool grid from an index into the grid's item list. The grid's item
 * block calls the invoke extension. It casts the item to a UtilityTool and shows it as a
 * fixed-height tonal button whose content comes from ToolButtonContent. Tapping the button writes
 * that tool into the shared selectedUtility state, so anything reading that state sees the new
 * selection.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Item content of the utility tool grid: one tonal button per tool that selects it.
 */
class ToolItemContent(
    private val items: List<Any?>,
    private val selectedUtility: MutableState<UtilityTool?>
) {
    /**
     * Can only be called from a lazy grid item block, and the index must be valid for items.
     */
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Throws ClassCastException if items holds anything other than a UtilityTool.
        val tool = items[index] as UtilityTool
        // Only the ordinal is compared, so the callback is rebuilt when a different tool lands
        // in this slot.
        val onSelect = remember(tool.ordinal) { { selectedUtility.value = tool } }
        // Each button fills the cell width at a fixed 74.dp height, with 18.dp corners and
        // 10.dp horizontal, 8.dp vertical content padding.
        FilledTonalButton(
            onSelect,
            Modifier.fillMaxWidth().height(74.dp),
            shape = RoundedCornerShape(18.dp),
            contentPadding = PaddingValues(10.dp, 8.dp)
        ) { ToolButtonContent(tool) }
    }
}
