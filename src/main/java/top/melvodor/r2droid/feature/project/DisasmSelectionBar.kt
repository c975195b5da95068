package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.launch
import top.melvodor.r2droid.feature.disasm.DisasmEvent
import top.melvodor.r2droid.feature.disasm.DisasmViewModel

/** While instructions are selected: copy them (instructions only or full lines), fill them with bytes, extend, close. */
@Composable
fun DisasmSelectionBar(viewModel: DisasmViewModel) {
    val selection by viewModel.multiSelectState.collectAsState()
    if (!selection.active) return
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    var copyMenu by remember { mutableStateOf(false) }
    var fill by remember { mutableStateOf<String?>(null) }
    val selected = { viewModel.disasmDataManager?.snapshot.orEmpty().filter { selection.contains(it.addr) } }
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                IconButton(onClick = { copyMenu = true }, content = ComposableSingletonsProjectScaffold.copyIcon)
                DropdownMenu(copyMenu, { copyMenu = false }) {
                    DropdownMenuItem(ComposableSingletonsProjectScaffold.copyInstructionsText, onClick = {
                        copyMenu = false
                        clipboard.setText(AnnotatedString(selected().joinToString("\n") { it.disasm }))
                    })
                    DropdownMenuItem(ComposableSingletonsProjectScaffold.copyFullText, onClick = {
                        copyMenu = false
                        scope.launch { DisassemblyClipboardCopy(selected().size, selection.rangeStart, clipboard).copy() }
                    })
                }
            }
            IconButton(onClick = { fill = "" }, content = ComposableSingletonsProjectScaffold.fillIcon)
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
}
