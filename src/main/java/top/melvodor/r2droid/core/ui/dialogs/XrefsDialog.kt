/*
 * Renders cross-references and the jump history. XrefItem draws one reference and shows whichever
 * end is not the current address. XrefsDialog stacks the outgoing and incoming lists under two
 * headers in one lazy list, and HistoryDialog lists visited addresses newest first. Every tap is
 * reported through onJump with an address; none of these dialogs navigates or closes by itself.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.XrefWithDisasm
import top.melvodor.r2droid.core.data.model.XrefsData

/** One reference: the address on the other side, its type and function, and the instruction. */
@Composable
fun XrefItem(xref: XrefWithDisasm, isFrom: Boolean, onClick: () -> Unit) {
    val x = xref.xref
    // The whole two-line block is one tap target, padded 6dp top and bottom.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp)) {
        // isFrom picks the far end: to for references out of the target, from for references into
        // it. E.g. a reference from 0x1000 to 0x2000 shows 0x2000 when isFrom is true. A null
        // function name prints as empty.
        Text("0x%x  %s  %s".format(if (isFrom) x.to else x.from, x.type, x.fcnName.orEmpty()), fontFamily = FontFamily.Monospace)
        // The second line holds the instruction text in the smaller body style.
        Text(xref.disasm, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
    }
}

/** References from and to [targetAddress]; a tap jumps to the other side. */
@Composable
fun XrefsDialog(data: XrefsData, isLoading: Boolean, targetAddress: Long, onDismiss: () -> Unit, onJump: (Long) -> Unit) {
    // No empty-state text is shown; empty lists leave just the two headers.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_xrefs) + " 0x%x".format(targetAddress)) },
        text = {
            if (isLoading) CircularProgressIndicator()
            else LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // Unlike the function dialogs, data here is non-null; both lists are read once per
                // composition of the list.
                val from = data.refsFrom
                val to = data.refsTo
                item { Text(stringResource(R.string.xrefs_from), style = MaterialTheme.typography.titleSmall) }
                // Outgoing rows. Keys are 'f' plus from and to joined by ':', e.g. 'f4096:8192'.
                // LazyColumn needs unique keys, so each from/to pair may appear once per list.
                // Every item gets a null content type, and the row content is built once and
                // called per index with this list scope.
                items(from.size, XrefItemsKeyAdapter({ "f" + it.xref.from + ":" + it.xref.to }, from), XrefItemsContentTypeAdapter(XrefItemsNullContentType, from), XrefItemContent(from, onJump).let { c -> { i: Int -> c(this, i) } })
                item { Text(stringResource(R.string.xrefs_to), style = MaterialTheme.typography.titleSmall) }
                // Incoming rows use the 't' prefix, so a pair present in both lists still gets two
                // distinct keys.
                items(to.size, SecondaryXrefItemsKeyAdapter({ "t" + it.xref.from + ":" + it.xref.to }, to), SecondaryXrefItemsContentTypeAdapter(SecondaryXrefItemsNullContentType, to), SecondaryXrefItemContent(to, onJump).let { c -> { i: Int -> c(this, i) } })
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.xrefs_close)) } }
    )
}

/** Addresses jumped to, the latest first; a tap jumps there again. */
@Composable
fun HistoryDialog(history: List<Long>, onDismiss: () -> Unit, onJump: (Long) -> Unit) {
    // History has no loading state; the list is drawn straight from the caller's snapshot.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_history)) },
        text = {
            LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // Index i counts from the end: with history [a, b, c], i = 0 shows c, the last one
                // added.
                items(history.size) { i ->
                    val addr = history[history.size - 1 - i]
                    // A tap reports the address; the dialog does not close itself.
                    Text("0x%x".format(addr), Modifier.fillMaxWidth().clickable { onJump(addr) }.padding(vertical = 8.dp), fontFamily = FontFamily.Monospace)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsHistoryDialogKt.closeButton) }
    )
}
