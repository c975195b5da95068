/*
 * Lists a function's variables and lets one be renamed in place. The caller supplies the list and
 * the loading flag; the dialog itself tracks only which name is being edited and the draft text.
 * Choosing the edit icon swaps that row for a text field with confirm and cancel buttons.
 * Confirming passes the old name and the trimmed new name to onRename and turns the row back into
 * plain text.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.FunctionVariable

/** Variables of the function at [targetAddress]; the edit icon renames one. */
@Composable
fun FunctionVariablesDialog(
    data: List<FunctionVariable>?,
    isLoading: Boolean,
    targetAddress: Long,
    onDismiss: () -> Unit,
    onRename: (oldName: String, newName: String) -> Unit
) {
    // Name of the variable under edit, or null when none. Only one name is stored, so only one
    // editor is open at a time.
    var editing by remember { mutableStateOf<String?>(null) }
    // Draft for the edited row, seeded with that row's current name when its icon is tapped.
    var newName by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_func_vars) + " 0x%x".format(targetAddress)) },
        text = {
            if (isLoading) CircularProgressIndicator()
            else LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // Fixed leading item from a shared holder. It is drawn before the variable rows
                // and also when the list is empty.
                item(content = ComposableSingletonsFunctionVariablesDialogKt.spacerItem)
                // A null list while not loading shows no variable rows, only the fixed leading and
                // trailing items.
                items(data.orEmpty()) { v ->
                    if (editing == v.name) {
                        OutlinedTextField(newName, { newName = it }, singleLine = true, label = ComposableSingletonsFunctionVariablesDialogKt.renameHint)
                        Row {
                            // Confirm stays disabled for a blank draft. onRename gets the trimmed
                            // text, so '  arg1 ' becomes 'arg1'. The editor closes right after,
                            // whatever onRename does.
                            TextButton(onClick = { onRename(v.name, newName.trim()); editing = null }, enabled = newName.isNotBlank(),
                                content = ComposableSingletonsFunctionVariablesDialogKt.confirmButton)
                            TextButton(onClick = { editing = null }, content = ComposableSingletonsFunctionVariablesDialogKt.cancelButton)
                        }
                    } else Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each row reads kind, type and name, then ref after two spaces. The
                        // weight lets the text take the width the icon leaves.
                        Text("${v.kind} ${v.type} ${v.name}  ${v.ref}", Modifier.weight(1f))
                        // Opening the editor resets the draft to this row's name, dropping any
                        // unsaved draft from another row.
                        IconButton(onClick = { editing = v.name; newName = v.name }, content = ComposableSingletonsFunctionVariablesDialogKt.renameIcon)
                    }
                }
                item(content = ComposableSingletonsFunctionVariablesDialogKt.spacerItemAfter)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsFunctionVariablesDialogKt.closeButton) }
    )
}
