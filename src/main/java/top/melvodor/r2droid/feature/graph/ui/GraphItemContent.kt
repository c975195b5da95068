/*
 * Renders one graph-type filter chip per lazy-list index, marked selected when that entry's type
 * equals the current graph type. Clicks go to an action built from the callback and that entry.
 */
package top.melvodor.r2droid.feature.graph.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.feature.project.GraphType

internal class GraphItemContent(
    private val items: List<GraphTypeEntry>,
    private val currentGraphType: GraphType,
    private val onGraphTypeSelected: (GraphType) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val entry = items[index]
        val selected = currentGraphType == entry.type
        // Keyed on the callback and the entry, so the click action is rebuilt only when either
        // changes and keeps the same instance across recompositions.
        val onClick = remember(onGraphTypeSelected, entry) {
            GraphTypeSelectAction(onGraphTypeSelected, entry)
        }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { GraphTypeChipLabel(entry) },
            modifier = Modifier.padding(end = 8.dp),
        )
    }
}
