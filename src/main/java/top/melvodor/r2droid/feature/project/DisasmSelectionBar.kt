/*
 * Shows an action bar over the disassembly while its multi-select state is active, plus the
 * dialogs its buttons open. Copy offers instructions only or full lines; fill goes through
 * requestModify, which may first ask through ReopenDialog to reopen the file writable and then
 * sets fillState, and the fill dialog sends the cleaned bytes as a FillSelection event. AI polish
 * starts on the view model and AiPolishDialog shows aiPolishText as it changes. Extend and close
 * are plain events to the view model.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.disasm.DisasmEvent
import top.melvodor.r2droid.feature.disasm.DisasmViewModel
import top.melvodor.r2droid.feature.disasm.ui.ReopenDialog
import top.melvodor.r2droid.feature.disasm.ui.requestModify

/** While instructions are selected: copy them (instructions only or full lines), fill them with bytes, AI polish, extend, close. */
@Composable
fun DisasmSelectionBar(viewModel: DisasmViewModel) {
    val selection by viewModel.multiSelectState.collectAsState()
    // Returns before any remember, so all the bar's state is dropped when the selection ends and
    // starts fresh next time.
    if (!selection.active) return
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    var copyMenu by remember { mutableStateOf(false) }
    // Null keeps the fill dialog closed; any string, even "", opens it with that text.
    val fillState = remember { mutableStateOf<String?>(null) }
    var fill by fillState
    // Holds the action to run once the file is reopened writable; ReopenDialog gets it with
    // showReopen.
    val pendingFill = remember { mutableStateOf<(() -> Unit)?>(null) }
    val showReopen = remember { mutableStateOf(false) }
    var polish by remember { mutableStateOf(false) }
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                IconButton(onClick = { copyMenu = true }, content = ComposableSingletonsProjectScaffold.copyIcon)
                DropdownMenu(copyMenu, { copyMenu = false }) {
                    DropdownMenuItem(ComposableSingletonsProjectScaffold.copyInstructionsText, onClick = {
                        copyMenu = false
                        clipboard.setText(AnnotatedString(viewModel.selectedInstructions().joinToString("\n") { it.disasm }))
                    })
                    DropdownMenuItem(ComposableSingletonsProjectScaffold.copyFullText, onClick = {
                        copyMenu = false
                        scope.launch { DisassemblyClipboardCopy(viewModel.selectedInstructions().size, selection.rangeStart, clipboard).copy() }
                    })
                }
            }
            // As the menu's writes: a read-only file is reopened writable first; the fill dialog opens once its text is set.
            IconButton(onClick = { scope.launch { requestModify("hex", "", mutableStateOf(""), mutableStateOf(false), fillState, pendingFill, showReopen) } }, content = ComposableSingletonsProjectScaffold.fillIcon)
            // The dialog opens at once and shows the thinking text until aiPolishText fills.
            IconButton(onClick = { polish = true; viewModel.polishSelection() }) {
                Icon(Icons.Default.Psychology, stringResource(R.string.disasm_ai_polish))
            }
            IconButton(onClick = { viewModel.onEvent(DisasmEvent.ExtendSelectionToFunction) }, content = ComposableSingletonsProjectScaffold.selectAllIcon)
            IconButton(onClick = { viewModel.onEvent(DisasmEvent.ClearSelection) }, content = ComposableSingletonsProjectScaffold.cancelIcon)
        }
    }
    fill?.let { text ->
        AlertDialog(
            onDismissRequest = { fill = null },
            title = ComposableSingletonsProjectScaffold.fillTitleText,
            text = { OutlinedTextField(text, { fill = it }, placeholder = ComposableSingletonsProjectScaffold.fillHintText, singleLine = true) },
            confirmButton = {
                TextButton(onClick = { viewModel.onEvent(DisasmEvent.FillSelection(text.replace(" ", ""))); fill = null },
                    content = ComposableSingletonsProjectScaffold.okButtonText)
            },
            dismissButton = { TextButton(onClick = { fill = null }, content = ComposableSingletonsProjectScaffold.cancelButtonText) }
        )
    }
    // Takes the same showReopen and pendingFill holders that requestModify sets.
    ReopenDialog(showReopen, pendingFill, scope)
    // Collected here so the dialog recomposes as the text arrives; dismissing only hides it.
    if (polish) AiPolishDialog(viewModel.aiPolishText.collectAsState().value) { polish = false }
}

/** An AI polish's text, "Thinking…" until it comes. */
@Composable
internal fun AiPolishDialog(text: String, onDismiss: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss,
    title = { Text(stringResource(R.string.decompiler_ai_polish)) },
    text = {
        SelectionContainer(Modifier.verticalScroll(rememberScrollState())) {
            // ifEmpty means an empty result also shows the thinking string.
            Text(text.ifEmpty { stringResource(R.string.ai_thinking) }, fontFamily = FontFamily.Monospace)
        }
    },
    confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.func_close)) } }
)
