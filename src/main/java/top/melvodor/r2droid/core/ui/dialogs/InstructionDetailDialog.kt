/*
 * Shows the detail of one instruction: its label/value rows, then each referenced address as a
 * tappable link, then an AI explanation once one has arrived. The data and the explanation come
 * from the caller. The dialog only forwards taps: onRefsClick for a link and onAiExplain for the
 * extra button.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.InstructionDetail

/** `aoj` of the instruction at [targetAddress]; a tap on one of its refs jumps there. */
@Composable
fun InstructionDetailDialog(
    data: InstructionDetail?,
    isLoading: Boolean,
    targetAddress: Long,
    onDismiss: () -> Unit,
    onRefsClick: (Long) -> Unit,
    aiExplanation: String = "",
    onAiExplain: (() -> Unit)? = null
) {
    // The explain button exists only when onAiExplain is given; with null, dismissButton is null
    // and only Close shows.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_instr_detail) + " 0x%x".format(targetAddress)) },
        text = {
            if (isLoading) CircularProgressIndicator()
            else LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // A null detail shows no rows; InfoRows draws the pairs as 'key: value'.
                item { InfoRows(data?.rows.orEmpty()) }
                // A null detail or an empty refs list adds no link rows.
                items(data?.refs.orEmpty()) {
                    // Each ref is drawn in hex in the primary colour, e.g. 4198400 as '→
                    // 0x401000'. A tap passes the raw Long to onRefsClick.
                    Text("→ 0x%x".format(it), color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable { onRefsClick(it) }.padding(vertical = 6.dp))
                }
                // The explanation item is added only for non-empty text, so the default empty
                // string adds nothing.
                if (aiExplanation.isNotEmpty()) item { Text(aiExplanation) }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsInstructionDetailDialogKt.closeButton) },
        dismissButton = onAiExplain?.let { { TextButton(onClick = it, content = ComposableSingletonsInstructionDetailDialogKt.aiExplainButton) } }
    )
}
