/*
 * Renders one entry of a lazy monitor list: it looks up the instance at index, binds each
 * per-instance callback to that instance, and passes them with the shared actions to MonitorCard,
 * followed by an 8dp gap.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.core.ui.components.ListItemActions
import top.melvodor.r2droid.feature.r2frida.data.MonitorInstance

/** 监控列表的单项内容：监控卡片加下方间距。 */
@Composable
fun LazyItemScope.FridaMonitorItemContent(
    items: List<MonitorInstance>,
    index: Int,
    onStartMonitor: (MonitorInstance) -> Unit,
    onStopMonitor: (MonitorInstance) -> Unit,
    onRemoveMonitor: (MonitorInstance) -> Unit,
    onFilterChange: (MonitorInstance, String) -> Unit,
    onClearEvents: (MonitorInstance) -> Unit,
    actions: ListItemActions
) {
    // items[index] throws if index is outside the list, so the index must come from this same
    // list.
    val instance = items[index]
    // Each lambda is remembered keyed on the outer callback and the instance, so MonitorCard gets
    // the same function objects across recompositions until either key changes.
    val onStart = remember(onStartMonitor, instance) {
        { onStartMonitor(instance) }
    }
    val onStop = remember(onStopMonitor, instance) {
        { onStopMonitor(instance) }
    }
    val onRemove = remember(onRemoveMonitor, instance) {
        { onRemoveMonitor(instance) }
    }
    val onFilter = remember(onFilterChange, instance) {
        { filter: String -> onFilterChange(instance, filter) }
    }
    val onClear = remember(onClearEvents, instance) {
        { onClearEvents(instance) }
    }
    MonitorCard(
        instance,
        onStart,
        onStop,
        onRemove,
        onFilter,
        onClear,
        actions
    )
    Spacer(modifier = Modifier.height(8.dp))
}
