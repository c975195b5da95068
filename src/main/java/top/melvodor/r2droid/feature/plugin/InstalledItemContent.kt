/*
 * Supplies the per-index item lambda for a lazy list of installed plugins. Each call casts the
 * entry at the index to InstalledPlugin and passes it to InstalledPluginCardContent as the card
 * body, along with the selection and pending-delete state, callbacks, busy flag and Context.
 */
package top.melvodor.r2droid.feature.plugin

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// Renders one installed plugin of the lazy list as a full-width card.
class InstalledItemContent(
    private val items: List<*>,
    private val selectedPluginState: MutableState<*>,
    private val onSetEnabled: (Any?, Any?) -> Unit,
    private val isWorking: Boolean,
    private val onOpenPage: (Any?, Any?) -> Unit,
    private val context: Context,
    private val pendingDeletePluginState: MutableState<*>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Any element that is not an InstalledPlugin makes this cast throw.
        val plugin = items[i] as InstalledPlugin
        Card(
            modifier = Modifier.Companion.fillMaxWidth(),
            content = InstalledPluginCardContent(plugin, selectedPluginState, onSetEnabled, isWorking, onOpenPage, context, pendingDeletePluginState)
        )
    }
}
