/*
 * Lets the user run one r2 command at a time and read its output inside the same dialog. The
 * confirm button copies the current text and runs it through R2PipeManager in the dialog's
 * coroutine scope. It writes the result, or the error's message, into output, while onConfirm
 * hears about the command straight away. Each run replaces output rather than appending to it.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.util.R2PipeManager

/** Runs an r2 command and shows its output in place; the dialog stays open for the next one. */
@Composable
fun CustomCommandDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Scope tied to the dialog's composition; a command still running when the dialog leaves is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    // The command is read into a local before launching, so typing during a run doesn't change the
    // command in flight. The field is not cleared after a run.
    var cmd by remember { mutableStateOf("") }
    // Holds only the last run's text. A failure shows the exception message, or nothing if it has
    // none.
    var output by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_execute)) },
        text = {
            Column {
                OutlinedTextField(cmd, { cmd = it }, singleLine = true, placeholder = { Text(stringResource(R.string.terminal_input_hint)) })
                // Output is capped at 300dp tall and scrolls within that height; monospace keeps
                // column output aligned.
                Text(output, fontFamily = FontFamily.Monospace, modifier = Modifier.heightIn(max = 300.dp).verticalScroll(rememberScrollState()))
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val c = cmd
                scope.launch { output = R2PipeManager.execute(c).fold({ it }, { it.message.orEmpty() }) }
                onConfirm(c)
            }) { Text(stringResource(R.string.menu_execute)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.func_close)) } }
    )
}
