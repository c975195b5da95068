/*
 * Holds the function-level dialogs: the callers list and the function info sheet. It also holds
 * InfoRows, the label/value renderer the instruction detail dialog uses too. Both dialogs show a
 * spinner while isLoading and otherwise a list capped at 420dp. Null data counts as empty, and the
 * target address appears in hex in the title.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.XrefWithDisasm

/** Callers of the function at [targetAddress]; a tap jumps to the caller. */
@Composable
fun FunctionXrefsDialog(data: List<XrefWithDisasm>?, isLoading: Boolean, targetAddress: Long, onDismiss: () -> Unit, onJump: (Long) -> Unit) {
    // The title appends the address in lower-case hex, e.g. 4198400 becomes ' 0x401000'.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_func_xrefs) + " 0x%x".format(targetAddress)) },
        text = {
            if (isLoading) CircularProgressIndicator()
            else LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // Rows use isFrom = false, so each line shows the caller's from address, and a tap
                // passes that same from address to onJump.
                items(data.orEmpty()) { XrefItem(it, isFrom = false, onClick = { onJump(it.xref.from) }) }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsFunctionXrefsDialogKt.closeButton) }
    )
}

/** Label/value rows (function info or instruction detail). */
@Composable
internal fun InfoRows(rows: List<Pair<String, String>>) {
    // One Text per pair, as 'key: value'; an empty list draws nothing.
    rows.forEach { (k, v) -> Text("$k: $v") }
}

/** `afij` of the function at [targetAddress]. */
@Composable
fun FunctionInfoDialog(data: List<Pair<String, String>>?, isLoading: Boolean, targetAddress: Long, onDismiss: () -> Unit) {
    // All rows sit in a single lazy item, so the whole info list is composed at once and scrolls
    // as one block.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_func_info) + " 0x%x".format(targetAddress)) },
        text = {
            if (isLoading) CircularProgressIndicator()
            else LazyColumn(Modifier.heightIn(max = 420.dp)) { item { InfoRows(data.orEmpty()) } }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.func_close)) } }
    )
}
