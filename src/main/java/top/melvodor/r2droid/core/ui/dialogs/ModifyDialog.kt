/*
 * Single-field dialog for editing a value. Confirming hands the text to onConfirm and then calls
 * onDismiss, so the caller needs no separate close step.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import top.melvodor.r2droid.R

/** One-field edit dialog (hex, string, asm or comment); confirm hands the text over and closes. */
@Composable
fun ModifyDialog(title: String, initial: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Keyed on initial: a new initial value resets the draft, while recompositions with the same
    // value keep the user's edits.
    var text by remember(initial) { mutableStateOf(initial) }
    // The text goes out as typed, without trimming, and an empty field still confirms.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(text, { text = it }) },
        confirmButton = { TextButton(onClick = { onConfirm(text); onDismiss() }) { Text(stringResource(R.string.dialog_ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } }
    )
}
