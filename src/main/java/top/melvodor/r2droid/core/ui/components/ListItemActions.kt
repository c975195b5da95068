/*
 * Gives every address-list row one shared tap and long-press behaviour. ListItemActions bundles
 * the callbacks a screen supplies, and UnifiedListItemWrapper reads them on each composition. It
 * wraps the row content in a clickable Box and builds the drop-down menu from those callbacks.
 * Every jump goes through one local helper, so onMarkVisited, when set, runs before the navigation
 * callback. isVisited is asked on each composition to pick the row tint. Optional function entries
 * appear in the menu only when their callback is non-null.
 */
package top.melvodor.r2droid.core.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import top.melvodor.r2droid.R

/** What a row of an address list can do; the function entries show only where they are set. */
class ListItemActions(
    val onCopyAddress: (String) -> Unit,
    val onNavigateToHex: (Long) -> Unit,
    val onNavigateToDisasm: (Long) -> Unit,
    val onNavigateToTab: ((Long) -> Unit)? = null,
    val onFetchXRefs: (Long) -> Unit,
    val onAnalyzeFunction: ((Long) -> Unit)? = null,
    val onFetchFunctionInfo: ((Long) -> Unit)? = null,
    val onFetchFunctionXRefs: ((Long) -> Unit)? = null,
    val onFetchFunctionVars: ((Long) -> Unit)? = null,
    val onMarkVisited: ((Long) -> Unit)? = null,
    val isVisited: ((Long) -> Boolean)? = null
)

/**
 * A list row at [address]: a tap jumps there (the quick jump when set, else disassembly), a long
 * press opens the menu of [actions]. Jumps mark the row visited; visited rows are tinted.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun UnifiedListItemWrapper(
    addressText: String,
    address: Long,
    copyText: String,
    actions: ListItemActions,
    content: @Composable () -> Unit
) {
    /**
     * Menu-open flag, kept per row across recompositions. A long press sets it; dismissing the
     * menu or choosing an entry clears it.
     */
    var menu by remember { mutableStateOf(false) }
    /**
     * Marks the address visited (when that callback exists) before handing it to the chosen
     * navigation callback. The tap, Hex and Disasm jumps all record the visit the same way.
     */
    val jump = { go: (Long) -> Unit -> actions.onMarkVisited?.invoke(address); go(address) }
    /**
     * A null isVisited and a false answer both count as not visited; comparing with true folds the
     * nullable Boolean.
     */
    val visited = actions.isVisited?.invoke(address) == true
    /**
     * Visited rows get surfaceVariant behind them and other rows a transparent background. A plain
     * tap prefers onNavigateToTab and falls back to onNavigateToDisasm when that is null.
     */
    Box(
        Modifier.fillMaxWidth()
            .background(if (visited) MaterialTheme.colorScheme.surfaceVariant else Color.Transparent)
            .combinedClickable(onLongClick = { menu = true }) { jump(actions.onNavigateToTab ?: actions.onNavigateToDisasm) }
    ) {
        content()
        // The menu sits inside the row's Box, so it opens at the row. Its dismiss callback only
        // closes it.
        DropdownMenu(menu, { menu = false }) {
            // Shared builder for menu rows. label is a string resource id, and a click closes the
            // menu before running the action.
            val entry = @Composable { label: Int, action: () -> Unit ->
                DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = { menu = false; action() })
            }
            // Both copy entries go through onCopyAddress: this one passes addressText, the next
            // one copyText.
            entry(R.string.menu_copy_addr) { actions.onCopyAddress(addressText) }
            entry(R.string.menu_copy) { actions.onCopyAddress(copyText) }
            // The Hex and Disasm entries go through jump, so they mark the row visited; the
            // cross-reference entry only fetches and marks nothing.
            entry(R.string.proj_tab_hex) { jump(actions.onNavigateToHex) }
            entry(R.string.proj_tab_disasm) { jump(actions.onNavigateToDisasm) }
            entry(R.string.menu_xrefs) { actions.onFetchXRefs(address) }
            // Function entries exist only when the screen passed their callback. Lists without
            // functions show just the five fixed entries.
            actions.onAnalyzeFunction?.let { entry(R.string.menu_func_analyze) { it(address) } }
            actions.onFetchFunctionInfo?.let { entry(R.string.menu_func_info) { it(address) } }
            actions.onFetchFunctionXRefs?.let { entry(R.string.menu_func_xrefs) { it(address) } }
            actions.onFetchFunctionVars?.let { entry(R.string.menu_func_vars) { it(address) } }
        }
    }
}
