/*
 * Builds the quick-command sheet: a field and button run one r2 command into a local output area,
 * and below it CommandLog lists every session command from R2PipeManager.logs. The log keeps a
 * multi-selection in four MutableState holders shared with each list item: selected ids, selection
 * mode, an armed range flag and a range anchor id. toggleItemSelection flips one entry and moves
 * the anchor; once the extend button arms range mode, selectRangeTo adds everything between the
 * anchor and the tapped entry. The copy button joins the selected entries into the clipboard.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.util.LogEntry
import top.melvodor.r2droid.util.R2PipeManager

/** The quick command sheet (a swipe up opens it): an r2 command, its output, and the command log. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CommandSheet(viewModel: ProjectViewModel, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val sheetCommand = remember { mutableStateOf("") }
    val sheetOutput = remember { mutableStateOf("") }
    // Disables the button while a command runs, so only one command is sent at a time;
    // executeSheetCommand receives this holder with the command and output ones.
    val sheetExecuting = remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    sheetCommand.value, { sheetCommand.value = it }, Modifier.weight(1f),
                    label = ComposableSingletonsProjectScaffold.commandLabelText,
                    placeholder = ComposableSingletonsProjectScaffold.commandPlaceholderText,
                    singleLine = true
                )
                Button(
                    onClick = {
                        sheetExecuting.value = true
                        scope.launch {
                            executeSheetCommand(sheetCommand, sheetOutput, sheetExecuting)
                            // A write changes what the views show: they reload.
                            if (sheetCommand.value.startsWith("w")) viewModel._globalDataInvalidated.value = System.currentTimeMillis()
                        }
                    },
                    enabled = !sheetExecuting.value && sheetCommand.value.isNotBlank(),
                    modifier = Modifier.padding(start = 8.dp)
                ) { Text(stringResource(R.string.menu_execute)) }
            }
            // Output is capped at 200 dp and scrolls; SelectionContainer lets its text be selected
            // and copied.
            SelectionContainer(Modifier.heightIn(max = 200.dp).verticalScroll(rememberScrollState())) {
                Text(sheetOutput.value, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
            }
            CommandLog()
        }
    }
}

/** The session's r2 commands: a long press selects, "extend" then a tap selects a range, copy copies. */
@Composable
private fun CommandLog() {
    val clipboard = LocalClipboardManager.current
    // Newest first.
    val logs = R2PipeManager.logs.collectAsState().value.asReversed()
    // Selection is kept by id, not index, so it survives new entries shifting rows down.
    val selectedIds = remember { mutableStateOf(setOf<Long>()) }
    val selectionMode = remember { mutableStateOf(false) }
    // Set by the extend button; selectRangeTo clears it after one range.
    val rangeSelectionArmed = remember { mutableStateOf(false) }
    // Id of the last toggled or range-ending entry; when it is null or no longer listed, a range
    // starts at the tapped entry itself.
    val rangeAnchorId = remember { mutableStateOf<Long?>(null) }
    // A new entry comes in above the top row: the list scrolls up to it.
    val listState = rememberLazyListState()
    // Keyed on the top entry's id, so it reruns only when the newest entry changes.
    LaunchedEffect(logs.firstOrNull()?.id) { listState.scrollToItem(0) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.logs_title), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
        if (selectionMode.value) {
            IconButton({ rangeSelectionArmed.value = true }, content = ComposableSingletonsProjectScaffold.selectAllIcon)
            IconButton({
                // Reads the full list in log order, oldest first, not the reversed view; each
                // entry becomes "> command" followed by its output.
                clipboard.setText(AnnotatedString(R2PipeManager.logs.value.filter { it.id in selectedIds.value }.joinToString("\n") { "> ${it.command}\n${it.output}" }))
            }, content = ComposableSingletonsProjectScaffold.copyIcon)
            IconButton({
                // Cancel empties the selection and leaves selection mode.
                selectedIds.value = emptySet(); selectionMode.value = false; rangeSelectionArmed.value = false
            }, content = ComposableSingletonsProjectScaffold.cancelIcon)
        } else {
            // Writes straight into the shared log flow, so the log empties for every observer, not
            // only this sheet.
            IconButton({ R2PipeManager.logs.value = emptyList() }) { Icon(Icons.Default.Delete, stringResource(R.string.logs_clear_desc)) }
        }
    }
    LazyColumn(Modifier.heightIn(max = 320.dp), listState) {
        // Keyed by entry id so rows keep their identity as new entries push them down.
        items(logs.size, key = LogListItemKey({ _, e -> e.id }, logs), contentType = LogListItemContentType(logs)) {
            LogListItemContent(this, it, logs, logs, selectedIds, selectionMode, rangeSelectionArmed, rangeAnchorId)
        }
    }
}

/**
 * Draws one log row: highlighted and with a checkbox in selection mode, its output trimmed at the
 * end and cut to six lines; taps and long presses go to the callers.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LogItem(entry: LogEntry, isSelected: Boolean, isSelectionMode: Boolean, onClick: () -> Unit, onLongClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .background(if (isSelected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(vertical = 4.dp)
    ) {
        // A null onCheckedChange makes the checkbox display-only, so the row's own click handles
        // selection.
        if (isSelectionMode) Checkbox(isSelected, null)
        Column {
            Text("> ${entry.command}", fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.primary)
            Text(entry.output.trimEnd(), fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall, maxLines = 6)
        }
    }
}

/** Selects every entry from the anchor to [index], both included; this entry anchors the next range. */
fun selectRangeTo(
    logs: List<LogEntry>,
    rangeAnchorId: MutableState<Long?>,
    selectedIds: MutableState<Set<Long>>,
    selectionMode: MutableState<Boolean>,
    rangeSelectionArmed: MutableState<Boolean>,
    index: Int
) {
    // An anchor missing from the list falls back to index, selecting just that entry; with the
    // anchor at 2 and index 5, entries 2 to 5 are added, and the same with anchor 5 and index 2.
    val anchor = logs.indexOfFirst { it.id == rangeAnchorId.value }.takeIf { it >= 0 } ?: index
    // Only adds, never removes, so entries already selected stay selected.
    selectedIds.value = selectedIds.value + logs.subList(minOf(anchor, index), maxOf(anchor, index) + 1).map { it.id }
    selectionMode.value = true
    rangeSelectionArmed.value = false
    rangeAnchorId.value = logs[index].id
}

/** Adds or removes [entry]; the last one removed ends selection mode. */
fun toggleItemSelection(
    selectedIds: MutableState<Set<Long>>,
    selectionMode: MutableState<Boolean>,
    rangeSelectionArmed: MutableState<Boolean>,
    rangeAnchorId: MutableState<Long?>,
    entry: LogEntry
) {
    // Removes the id when present and adds it when absent.
    val ids = if (entry.id in selectedIds.value) selectedIds.value - entry.id else selectedIds.value + entry.id
    selectedIds.value = ids
    // The toggled entry anchors a following range, whether it was added or removed.
    rangeAnchorId.value = entry.id
    if (ids.isEmpty()) {
        selectionMode.value = false
        rangeSelectionArmed.value = false
        // The anchor is cleared too, so the next selection starts without one.
        rangeAnchorId.value = null
    }
}
