/*
 * Draws the disassembly rows held by the data manager and sends every user action to the view
 * model as a DisasmEvent. The rows are read from manager.snapshot again whenever
 * disasmCacheVersion changes, so the list only updates after the view model bumps that version.
 * Scrolling runs both ways. The view model posts an address as scrollTarget and the viewer scrolls
 * there, while visible indices flow back through a collector. Edits go through requestModify,
 * which receives the dialog and reopen states it sets.
 */
package top.melvodor.r2droid.feature.disasm.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.ui.components.AutoHideAddressScrollbar
import top.melvodor.r2droid.core.ui.dialogs.CustomCommandDialog
import top.melvodor.r2droid.core.ui.dialogs.FunctionInfoDialog
import top.melvodor.r2droid.core.ui.dialogs.FunctionVariablesDialog
import top.melvodor.r2droid.core.ui.dialogs.FunctionXrefsDialog
import top.melvodor.r2droid.core.ui.dialogs.InstructionDetailDialog
import top.melvodor.r2droid.core.ui.dialogs.ModifyDialog
import top.melvodor.r2droid.core.ui.dialogs.XrefsDialog
import top.melvodor.r2droid.core.data.model.DisasmInstruction
import top.melvodor.r2droid.feature.disasm.DisasmEvent
import top.melvodor.r2droid.feature.disasm.DisasmViewModel
import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager
import top.melvodor.r2droid.ui.theme.LocalAppFont
import top.melvodor.r2droid.util.R2PipeManager

/** The instruction list around the cursor: tap for the menu, long-press to select a range. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DisassemblyViewer(
    viewModel: DisasmViewModel,
    currentAddress: Long,
    scrollToAddressTrigger: StateFlow<Int>,
    onCursorChange: (Long) -> Unit
) {
    // Nothing is drawn until the view model has a data manager.
    val manager = viewModel.disasmDataManagerState.collectAsState().value ?: return
    val version by viewModel.disasmCacheVersion.collectAsState()
    // Keyed on the version and the manager, because swapping snapshot by itself notifies nothing.
    val rows = remember(version, manager) { manager.snapshot }
    // Lets the long-lived scroll collector see the rows of the latest composition.
    val shown by rememberUpdatedState(rows)
    // An active selection turns taps into range extension.
    val selection by viewModel.multiSelectState.collectAsState()
    val trigger by scrollToAddressTrigger.collectAsState()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val font = LocalAppFont.current

    // Holds the row whose context menu is open; null means no menu.
    val menuInstr = remember { mutableStateOf<DisasmInstruction?>(null) }
    val modifyAddr = remember { mutableStateOf(0L) }
    // Starts as hex; requestModify receives this state along with the others.
    val modifyType = remember { mutableStateOf("hex") }
    val showModifyDialog = remember { mutableStateOf(false) }
    // An empty string shows the dialog at once. null holds it back until the effect below fills in
    // the string at the address.
    val modifyInitialValue = remember { mutableStateOf<String?>("") }
    // Holds the write to run once the file is reopened writable.
    val pendingWriteAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    val showReopenDialog = remember { mutableStateOf(false) }
    val showCustomCommand = remember { mutableStateOf(false) }
    // Moves the cursor and also scrolls the list to the address.
    val jump = { addr: Long -> onCursorChange(addr); viewModel.onEvent(DisasmEvent.ScrollTo(addr)) }

    // Centres on the current address again when the trigger changes or a new manager arrives.
    LaunchedEffect(trigger, manager) { viewModel.onEvent(DisasmEvent.ScrollTo(currentAddress)) }
    // The cursor follows the program counter while debugging.
    val pc = viewModel.debugState.collectAsState().value.pc
    // A null pc, as outside a session, moves nothing.
    LaunchedEffect(pc) { pc?.let(jump) }
    // Keyed on the manager, so a new manager restarts this collector with its own snapshot.
    LaunchedEffect(manager) {
        viewModel.scrollTarget.filterNotNull().collect { target ->
            // The index is looked up again once the list shows the latest load, which may have grown it at the top.
            val i = snapshotFlow { shown }.first { it === manager.snapshot }.indexOfLast { it.addr <= target.first }.coerceAtLeast(0)
            // With no rows the index is 0.
            listState.scrollToItem(i)
            // The row is brought into view first, then centred.
            scrollItemToCenter(listState, i)
            // Cleared once done, so that a later jump to the same address scrolls again.
            viewModel._scrollTarget.compareAndSet(target, null)
        }
    }
    // Restarted for each manager so that visible indices are reported against the current window.
    LaunchedEffect(manager) {
        snapshotFlow {
            // Emits the first visible index, the last visible index (0 before anything is laid
            // out) and the total count whenever one changes.
            Triple(listState.firstVisibleItemIndex, listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0, listState.layoutInfo.totalItemsCount)
        }.collect(DisassemblyViewerCollector(manager, viewModel))
    }

    Column(Modifier.fillMaxSize()) {
    // The toolbar starts a session at the cursor address.
    DebugToolbar(viewModel, currentAddress)
    Box(Modifier.fillMaxSize()) {
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by address, so they keep their identity when a prepended chunk shifts
            // every index. Two rows with one address would make LazyColumn throw.
            items(rows.size, key = { rows[it].addr }) { i ->
                val ins = rows[i]
                // The selection colour wins over the cursor colour when a row is both.
                val bg = when {
                    selection.contains(ins.addr) -> MaterialTheme.colorScheme.secondaryContainer
                    ins.addr == currentAddress -> MaterialTheme.colorScheme.primaryContainer
                    else -> Color.Transparent
                }
                Box {
                    // While a selection is active, a tap extends it. Otherwise a tap moves the
                    // cursor and opens that row's menu.
                    Row(
                        Modifier.fillMaxWidth().background(bg).combinedClickable(
                            onClick = {
                                if (selection.active) viewModel.onEvent(DisasmEvent.SelectTo(ins.addr))
                                else { onCursorChange(ins.addr); menuInstr.value = ins }
                            },
                            onLongClick = { viewModel.onEvent(DisasmEvent.SelectTo(ins.addr)) }
                        ).padding(horizontal = 4.dp, vertical = 1.dp)
                    ) {
                        // Prints at least eight lowercase hex digits, so address 4096 shows as
                        // 00001000.
                        Text("%08x".format(ins.addr), fontFamily = font, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
                        // At most 12 characters of the byte string go into the fixed 90 dp column.
                        Text(ins.bytes.take(12), Modifier.padding(start = 6.dp).width(90.dp), fontFamily = font, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Clip)
                        // A comment is appended after two spaces and a semicolon, and only when
                        // one exists.
                        Text(ins.disasm + ins.comment?.let { "  ; $it" }.orEmpty(), Modifier.padding(start = 6.dp), fontFamily = font, fontSize = 12.sp, maxLines = 1)
                    }
                    val addr = ins.addr
                    // Clearing menuInstr hides this row's menu.
                    val close = { menuInstr.value = null }
                    // Each row carries its own menu, expanded only for the row held in menuInstr.
                    // onModify stores the address first, because the dialog reads it from
                    // modifyAddr.
                    DisasmContextMenu(
                        expanded = menuInstr.value == ins,
                        address = addr,
                        instr = ins,
                        onDismiss = close,
                        onCopy = { clipboard.setText(AnnotatedString(it)); close() },
                        onModify = { type ->
                            close()
                            modifyAddr.value = addr
                            scope.launch { requestModify(type, ins.disasm, modifyType, showModifyDialog, modifyInitialValue, pendingWriteAction, showReopenDialog) }
                        },
                        onXrefs = { viewModel.onEvent(DisasmEvent.FetchXrefs(addr)); close() },
                        onCustomCommand = { showCustomCommand.value = true; close() },
                        onAnalyzeFunction = { viewModel.onEvent(DisasmEvent.AnalyzeFunction(addr)); close() },
                        onFunctionInfo = { viewModel.onEvent(DisasmEvent.FetchFunctionInfo(addr)); close() },
                        onFunctionXrefs = { viewModel.onEvent(DisasmEvent.FetchFunctionXrefs(addr)); close() },
                        onFunctionVariables = { viewModel.onEvent(DisasmEvent.FetchFunctionVariables(addr)); close() },
                        onInstructionDetail = { viewModel.onEvent(DisasmEvent.FetchInstructionDetail(addr)); close() },
                        onJumpToTarget = { jump(it); close() }
                    )
                }
            }
        }
        // The scrollbar spans the whole manager range, not just the loaded rows. A finished drag
        // jumps through the view model.
        DisasmScrollbar(listState, rows, manager, currentAddress, Modifier.align(Alignment.CenterEnd)) { viewModel.onEvent(DisasmEvent.ScrollbarJumpTo(it)) }
    }
    }

    // A string edit starts from the string at the address, fetched once the dialog opens.
    LaunchedEffect(showModifyDialog.value, modifyInitialValue.value) {
        // A failed ps gives an empty starting value, and r2's trailing newline is trimmed.
        if (showModifyDialog.value && modifyInitialValue.value == null) {
            modifyInitialValue.value = R2PipeManager.execute("ps @ ${modifyAddr.value}").getOrDefault("").trimEnd('\n')
        }
    }
    val initial = modifyInitialValue.value
    // The dialog waits until an initial value exists.
    if (showModifyDialog.value && initial != null) {
        val addr = modifyAddr.value
        val type = modifyType.value
        // Any type other than hex, string or asm is treated as a comment edit.
        val title = stringResource(
            when (type) { "hex" -> R.string.modify_write_hex; "string" -> R.string.modify_write_string; "asm" -> R.string.modify_assemble; else -> R.string.modify_edit_comment }
        )
        ModifyDialog(title, initial, { showModifyDialog.value = false }) {
            // Hex input has its spaces removed, so "90 90" is written as "9090".
            viewModel.onEvent(
                when (type) {
                    "hex" -> DisasmEvent.WriteHex(addr, it.replace(" ", ""))
                    "string" -> DisasmEvent.WriteString(addr, it)
                    "asm" -> DisasmEvent.WriteAsm(addr, it)
                    else -> DisasmEvent.WriteComment(addr, it)
                }
            )
        }
    }
    ReopenDialog(showReopenDialog, pendingWriteAction, scope)
    if (showCustomCommand.value) {
        // A command may change what is shown, so the list reloads where it was.
        CustomCommandDialog(onDismiss = { showCustomCommand.value = false; scope.launch { viewModel.resetAndScrollTo(currentAddress) } }, onConfirm = { })
    }
    // The detail and its AI explanation are separate view model states.
    val detail by viewModel.instructionDetailState.collectAsState()
    val explanation by viewModel.instructionExplanation.collectAsState()
    if (detail.visible) {
        // Following an address from the detail dialog closes it before jumping. The explain button
        // calls the view model directly, not through an event.
        InstructionDetailDialog(detail.data, detail.isLoading, detail.targetAddress, { viewModel.onEvent(DisasmEvent.DismissInstructionDetail) }, {
            viewModel.onEvent(DisasmEvent.DismissInstructionDetail); jump(it)
        }, explanation, { viewModel.explainInstruction() })
    }
    // Every jump from these dialogs moves the cursor as well.
    DisasmDialogs(viewModel) { jump(it) }
}

/** Asks to reopen the file writable; OK reopens it in [scope], then runs the pending write. */
@Composable
internal fun ReopenDialog(show: MutableState<Boolean>, pendingWriteAction: MutableState<(() -> Unit)?>, scope: CoroutineScope) {
    if (!show.value) return
    // Cancelling or dismissing drops the pending write.
    val dismiss = { show.value = false; pendingWriteAction.value = null }
    // OK reads the action before dismiss clears it, so the reopen still runs the write the dialog
    // was opened for.
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(stringResource(R.string.reopen_write_title)) },
        text = { Text(stringResource(R.string.reopen_write_message)) },
        confirmButton = {
            TextButton(onClick = {
                val action = pendingWriteAction.value
                dismiss()
                scope.launch { reopenThen(action) }
            }) { Text(stringResource(R.string.dialog_ok)) }
        },
        dismissButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.dialog_cancel)) } }
    )
}

/** The address scrollbar, on its own so that scrolling a row recomposes only it, not the whole viewer. */
@Composable
private fun DisasmScrollbar(
    listState: LazyListState, rows: List<DisasmInstruction>, manager: DisasmDataManager, currentAddress: Long,
    modifier: Modifier, onDragComplete: (Long) -> Unit
) = AutoHideAddressScrollbar(
    listState = listState,
    totalItems = rows.size,
    viewStartAddress = manager.minAddr,
    viewEndAddress = manager.maxAddr,
    currentAddress = rows.getOrNull(listState.firstVisibleItemIndex)?.addr ?: currentAddress,
    modifier = modifier,
    onDragComplete = onDragComplete
)

/** The references and function dialogs of [viewModel], wherever they were asked for; [onJump] follows a tapped address. */
@Composable
fun DisasmDialogs(viewModel: DisasmViewModel, onJump: (Long) -> Unit) {
    val xrefs by viewModel.xrefsState.collectAsState()
    val info by viewModel.functionInfoState.collectAsState()
    val fxrefs by viewModel.functionXrefsState.collectAsState()
    val vars by viewModel.functionVariablesState.collectAsState()
    // The function info, function xrefs and variables dialogs share one dismiss event.
    val closeFunction = { viewModel.onEvent(DisasmEvent.DismissFunctionDialog) }
    // Tapping a reference closes the dialog before jumping.
    if (xrefs.visible) XrefsDialog(xrefs.data, xrefs.isLoading, xrefs.targetAddress, { viewModel.onEvent(DisasmEvent.DismissXrefs) }) {
        viewModel.onEvent(DisasmEvent.DismissXrefs); onJump(it)
    }
    if (info.visible) FunctionInfoDialog(info.data, info.isLoading, info.targetAddress, closeFunction)
    if (fxrefs.visible) FunctionXrefsDialog(fxrefs.data, fxrefs.isLoading, fxrefs.targetAddress, closeFunction) { closeFunction(); onJump(it) }
    // A rename is sent for the dialog's target address, and the dialog stays open.
    if (vars.visible) FunctionVariablesDialog(vars.data, vars.isLoading, vars.targetAddress, closeFunction) { old, new ->
        viewModel.onEvent(DisasmEvent.RenameFunctionVariable(vars.targetAddress, old, new))
    }
}
