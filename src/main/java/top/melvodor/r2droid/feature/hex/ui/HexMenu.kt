/*
 * Shows a context menu for one address in the hex view, with a main level and two submenus
 * switched by a remembered string state. Copy and modify open their submenus, while xrefs and
 * execute call their callbacks directly. The copy submenu formats the address and passes the text
 * to onCopy. The modify submenu passes a mode key to onModify. No item handler calls onDismiss
 * itself.
 */
package top.melvodor.r2droid.feature.hex.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import top.melvodor.r2droid.R

@Composable
fun HexContextMenu(
    expanded: Boolean,
    address: Long,
    onDismiss: () -> Unit,
    onCopy: (String) -> Unit,
    onModify: (String) -> Unit,
    onXrefs: () -> Unit,
    onCustomCommand: () -> Unit,
    offset: DpOffset = DpOffset.Zero
) {
    // The menu and its state exist only while expanded is true. Once it turns false, the
    // remembered state leaves composition, so reopening always starts at "main" again.
    if (expanded) {
        // Simple state for submenus
        val menuState = remember { mutableStateOf("main") } // "main", "copy", "modify"
        
        // Inside this branch expanded is always true. onDismissRequest is the only path here that
        // reaches onDismiss, for example on an outside tap.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            offset = offset,
        ) {
            // Only the three literals below are ever assigned, so exactly one branch renders. Any
            // other value would show an empty menu.
            when (menuState.value) {
                "main" -> {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.menu_copy)) },
                        onClick = { menuState.value = "copy" },
                        trailingIcon = { Icon(Icons.Default.ContentCopy, null) }
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.menu_modify)) },
                        onClick = { menuState.value = "modify" },
                        trailingIcon = { Icon(Icons.Default.Edit, null) }
                    )
                    HorizontalDivider()
                    // These call their callbacks with no arguments and leave menuState unchanged.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.menu_xrefs)) },
                        onClick = { onXrefs() }
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.menu_execute)) },
                        onClick = { onCustomCommand() }
                    )
                }
                "copy" -> {
                    // Back to the main menu
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.back)) },
                        onClick = { menuState.value = "main" },
                        leadingIcon = { Icon(Icons.Default.ArrowBack, null) }
                    )
                    HorizontalDivider()
                    // %08x pads to at least eight lowercase hex digits without truncating, so
                    // 0x401000 becomes "0x00401000" and 0x7fff12345678 stays "0x7fff12345678".
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.menu_copy_addr)) },
                        onClick = { onCopy(String.format("0x%08x", address)) }
                    )
                }
                "modify" -> {
                    // Back to the main menu
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.action_back)) },
                        onClick = { menuState.value = "main" },
                        leadingIcon = { Icon(Icons.Default.ArrowBack, null) }
                    )
                    HorizontalDivider()
                    // Each modify item passes only its mode key ("hex", "string" or "asm"). Unlike
                    // the copy item, it does not include the address.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.modify_write_hex)) },
                        onClick = { onModify("hex") }
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.modify_write_string)) },
                        onClick = { onModify("string") }
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.modify_assemble)) },
                        onClick = { onModify("asm") }
                    )
                }
            }
        }
    }
}
