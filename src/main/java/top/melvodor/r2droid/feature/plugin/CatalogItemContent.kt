/*
 * Supplies the per-index item lambda for a lazy list of plugin catalog entries. Each call casts
 * the entry at the given index and passes it to CatalogItemCardContent as the card body, together
 * with the shared install-progress map, both callbacks, the busy flag and the snapshot state.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier

// Renders one catalog entry of the lazy list as a full-width card.
class CatalogItemContent(
    private val items: List<*>,
    private val installProgress: Map<*, *>,
    private val onUpdate: (Any?) -> Unit,
    private val onInstall: (Any?) -> Unit,
    private val isWorking: Boolean,
    private val expandedDescriptions: SnapshotStateMap<*, *>,
    private val expandableDescriptions: SnapshotStateMap<*, *>,
    private val pendingIncompatibleInstallState: MutableState<*>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws ClassCastException if the element is not a PluginCatalogItem, and an
        // index outside the list throws as well.
        val item = items[i] as PluginCatalogItem
        Card(
            modifier = Modifier.Companion.fillMaxWidth(),
            content = CatalogItemCardContent(item, installProgress, onUpdate, onInstall, isWorking, expandedDescriptions, expandableDescriptions, pendingIncompatibleInstallState)
        )
    }
}
