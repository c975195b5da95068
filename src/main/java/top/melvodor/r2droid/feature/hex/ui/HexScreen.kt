/*
 * Renders a scrollable hex dump of the file behind HexViewModel, where each list row covers 16
 * bytes drawn as two 8-byte lines, under a column header and above a status bar with the top
 * visible address and the view range. Row bytes are read from the view model's hexDataManager
 * cache. Rows that are not cached yet draw as placeholders while PreloadHex events fill the cache,
 * and a change of hexCacheVersion makes every row re-read. The cursor address comes from the
 * caller and is moved only through onByteClick, which both byte taps and the on-screen hex
 * keyboard use. Opening the context menu leads to copy, modify, xref and custom-command actions
 * held in local dialog state; modify and keyboard entry first run write checks that may show a
 * reopen alert.
 */
package top.melvodor.r2droid.feature.hex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.ui.components.AutoHideScrollbar
import top.melvodor.r2droid.core.ui.dialogs.CustomCommandDialog
import top.melvodor.r2droid.core.ui.dialogs.ModifyDialog
import top.melvodor.r2droid.feature.hex.HexEvent
import top.melvodor.r2droid.feature.hex.HexViewModel
import top.melvodor.r2droid.ui.theme.LocalAppFont
import top.melvodor.r2droid.util.R2PipeManager

/**
 * HexScreen — displays the virtual-scroll hex viewer.
 *
 * Uses a LazyColumn over the rows provided by HexDataManager.
 */
@Composable
fun HexViewer(
    viewModel: HexViewModel,
    cursorAddress: Long,
    scrollToSelectionTrigger: StateFlow<Int>,
    onByteClick: (Long) -> Unit,
    onShowXrefs: (Long) -> Unit,
) {
    // Null until the view model has a manager; the composable shows a spinner until then, and
    // everything below dereferences it as non-null.
    val hexDataManager = viewModel.hexDataManager
    // Changes whenever cached data changes, so rows re-read their bytes
    val cacheVersion = viewModel.hexCacheVersion.collectAsState()

    // Context-menu state is shared by every row. The target address is kept apart from the cursor
    // so the second row callback can open the menu on any byte without moving the cursor.
    val showContextMenu = remember { mutableStateOf(false) }
    val menuTargetAddress = remember { mutableStateOf<Long?>(null) }

    // Custom Keyboard State
    var showHexKeyboard by remember { mutableStateOf(false) }
    // Holds the hex digits typed for the byte at the cursor: empty or one digit between
    // keystrokes, because the second digit writes the byte and clears the buffer.
    var hexEditBuffer by remember { mutableStateOf("") }

    // Additional states for context menu actions
    val showModifyDialog = remember { mutableStateOf(false) }
    // One of "hex", "asm" or "string"; it chooses the dialog title, the command used to prefill
    // the field and the write event sent on confirm.
    val modifyType = remember { mutableStateOf("hex") }
    // null while the initial value is being fetched
    val modifyInitialValue = remember { mutableStateOf<String?>("") }
    val showCustomCommand = remember { mutableStateOf(false) }
    val showAlert = remember { mutableStateOf(false) }
    // Pending action set by the write checks, run after the reopen alert is confirmed and dropped
    // when the alert is cancelled.
    val alertAction = remember { mutableStateOf<(() -> Unit)?>(null) }

    val clipboardManager = LocalClipboardManager.current

    if (hexDataManager == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    val totalRows = hexDataManager.totalRows
    // Returning on an empty file also protects the clamps below, since coerceIn(0, totalRows - 1)
    // throws when the upper bound drops below zero.
    if (totalRows <= 0) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.hex_no_data), style = MaterialTheme.typography.bodyLarge)
        }
        return
    }
    // Every list row holds 16 bytes, so 10 rows span 160 bytes.
    val totalBytes = totalRows.toLong() * 16
    
    // Start the list at the row holding the cursor
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = hexDataManager.getRowIndexForAddress(cursorAddress).coerceIn(0, maxOf(0, totalRows - 1)).coerceAtLeast(0)
    )

    // Scope tied to this composition; it runs scroll jumps and the suspend write checks started
    // from click handlers, and its jobs are cancelled when the viewer leaves composition.
    val scope = rememberCoroutineScope()

    // Handle initial scroll to selection or generic jump
    LaunchedEffect(cursorAddress) {
        // Re-runs on every cursor move. It scrolls only when the cursor's row is off screen, so
        // tapping a visible byte leaves the list where it is.
        val rowIndexForAddress = hexDataManager.getRowIndexForAddress(cursorAddress)
        if (rowIndexForAddress in 0 until totalRows) {
            val visibleRows = listState.layoutInfo.visibleItemsInfo.map { it.index }
            if (rowIndexForAddress !in visibleRows) {
                 // Scroll to roughly center the desired row
                 val centerOffset = if (visibleRows.isNotEmpty()) visibleRows.size / 2 else 5
                 // Example: target row 100 with 20 rows visible gives an offset of 10 and a target
                 // of 90, which puts the row near the middle. Before the first layout no items are
                 // known, so 5 is used. Clamping keeps rows near the start at index 0.
                 val targetIndex = (rowIndexForAddress - centerOffset).coerceIn(0, totalRows - 1)
                 listState.animateScrollToItem(targetIndex)
            }
        }
    }
    
    // Handle Return to selection
    val returnToSelectionTrigger = scrollToSelectionTrigger.collectAsState()
    // Unlike the cursor effect, this scrolls even when the row is already visible, recentring it
    // each time the caller bumps the counter to a new positive value.
    LaunchedEffect(returnToSelectionTrigger.value) {
        if (returnToSelectionTrigger.value > 0) { // Avoid triggering on init 0
             val rowIndexForAddress = hexDataManager.getRowIndexForAddress(cursorAddress)
             if (rowIndexForAddress in 0 until totalRows) {
                 val centerOffset = if (listState.layoutInfo.visibleItemsInfo.isNotEmpty()) listState.layoutInfo.visibleItemsInfo.size / 2 else 5
                 val targetIndex = (rowIndexForAddress - centerOffset).coerceIn(0, totalRows - 1)
                 listState.animateScrollToItem(targetIndex)
             }
        }
    }

    // Trigger prefetch of the current visible range
    LaunchedEffect(listState.firstVisibleItemIndex, cacheVersion.value) {
        // Re-runs when scrolling changes the first visible row or when the cache changes, asking
        // the view model to load data starting at the top visible row's address.
        val startRow = listState.firstVisibleItemIndex
        val startAddress = hexDataManager.getRowAddress(startRow)
        // Prefetch current view
        viewModel.onEvent(HexEvent.PreloadHex(startAddress))
    }

    // Theme colors are resolved once per composition here and passed down to every visual row and
    // placeholder.
    val headerBackground = colorResource(R.color.hex_header_background)
    val contentBackground = colorResource(R.color.hex_content_background)
    val footerBackground = colorResource(R.color.hex_footer_background)
    val addressBackground = colorResource(R.color.hex_address_background)
    val addressText = colorResource(R.color.hex_address_text)
    val rowEven = colorResource(R.color.hex_row_even)
    val rowOdd = colorResource(R.color.hex_row_odd)
    val dividerColor = colorResource(R.color.hex_divider)
    val separatorLine = colorResource(R.color.hex_separator_line)
    val byteText = colorResource(R.color.hex_byte_text)
    val columnHeaderText = colorResource(R.color.hex_column_header_text)

    // Highlight for the cursor's column
    val highlightColor = Color(0x4DFFFDE7)
    // Column of the cursor within an 8-byte visual line, highlighted in both header sections. For
    // example, cursor 0x1013 (19) gives column 3.
    val selectedIndex = (cursorAddress % 8).toInt()


    Column(modifier = Modifier.fillMaxSize()) {
        // Result alerts / Modify / Custom command integrations
        // Fetch the current value to prefill the modify dialog
        LaunchedEffect(showModifyDialog.value, modifyType.value, menuTargetAddress.value) {
            // Fetches only while the dialog is open and the prefill is null, the loading marker. A
            // value of "" counts as already resolved, so a later run of this effect does not fetch
            // again.
            if (showModifyDialog.value && menuTargetAddress.value != null && modifyInitialValue.value == null) {
                val addr = menuTargetAddress.value
                // The address is interpolated as a decimal Long, so 4096 gives "ps @ 4096". String
                // and asm read the current text or one instruction there, while hex starts from an
                // empty field.
                val cmd = when (modifyType.value) {
                    "string" -> "ps @ $addr"
                    "asm" -> "pi 1 @ $addr"
                    else -> null
                }
                if (cmd == null) {
                    modifyInitialValue.value = ""
                } else {
                    // A failed command falls back to an empty prefill, so the dialog still opens
                    // instead of staying on the spinner.
                    val res = R2PipeManager.execute(cmd)
                    modifyInitialValue.value = res.getOrDefault("").trim()
                }
            }
        }
        // Both the modify dialog and its loading dialog need a target address; if there is none,
        // nothing shows even when the flag is set.
        if (showModifyDialog.value && menuTargetAddress.value != null) {
            val title = when (modifyType.value) {
                "hex" -> stringResource(R.string.hex_modify_hex)
                "asm" -> stringResource(R.string.hex_modify_opcode)
                "string" -> stringResource(R.string.hex_modify_string)
                else -> stringResource(R.string.hex_modify_default)
            }
            if (modifyInitialValue.value != null) {
                // Dismissing resets the prefill to "" so the next opening does not show a stale
                // value. Confirm maps the type to its write event for the menu's target address,
                // not the cursor.
                ModifyDialog(title, modifyInitialValue.value!!, { showModifyDialog.value = false; modifyInitialValue.value = "" }, { newVal ->
                    when (modifyType.value) {
                        "string" -> viewModel.onEvent(HexEvent.WriteString(menuTargetAddress.value!!, newVal))
                        "asm" -> viewModel.onEvent(HexEvent.WriteAsm(menuTargetAddress.value!!, newVal))
                        "hex" -> viewModel.onEvent(HexEvent.WriteHex(menuTargetAddress.value!!, newVal))
                    }
                })
            } else {
                // Initial value still loading
                AlertDialog(onDismissRequest = { showModifyDialog.value = false; modifyInitialValue.value = "" }, confirmButton = {}, dismissButton = {
                    TextButton(onClick = { showModifyDialog.value = false; modifyInitialValue.value = "" }) { Text(stringResource(android.R.string.cancel)) }
                }, title = { Text(title) }, text = { CircularProgressIndicator() })
            }
        }
        if (showCustomCommand.value) {
            CustomCommandDialog(onDismiss = { showCustomCommand.value = false }, onConfirm = { })
        }
        // Asks whether to reopen the file writable before a write action continues.
        if (showAlert.value) {
            // OK copies the pending action before clearing the state and then runs reopenThen with
            // it in the scope, so the action survives the reset. Dismiss and Cancel drop it.
            AlertDialog(onDismissRequest = { showAlert.value = false; alertAction.value = null }, confirmButton = {
                TextButton(onClick = {
                    showAlert.value = false
                    val action = alertAction.value
                    alertAction.value = null
                    scope.launch { reopenThen(action) }
                }) { Text(stringResource(android.R.string.ok)) }
            }, dismissButton = {
                TextButton(onClick = { showAlert.value = false; alertAction.value = null }) { Text(stringResource(android.R.string.cancel)) }
            }, title = { Text(stringResource(R.string.hex_reopen_title)) }, text = { Text(stringResource(R.string.hex_reopen_message)) })
        }

        // ── Column Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(headerBackground)
                .padding(end = 8.dp)
                .height(IntrinsicSize.Min), // Allows VerticalDivider to fill height
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Address column header (Left Locked), left empty
            Box(
                modifier = Modifier.width(70.dp).padding(vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
            }

            VerticalDivider()

            // Low Section (0-7) - Dynamic Weight
            Row(
                modifier = Modifier.weight(1f).padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Eight header cells match the eight bytes of a visual line, and a 1dp bar before
                // cell 4 splits them into two groups of four.
                for (i in 0..7) {
                    if (i == 4) {
                        // Special divider for hex dump section
                        Box(modifier = Modifier.width(1.dp).fillMaxHeight().background(dividerColor))
                    }
                    // Weighted cells share the remaining width equally, so this section stretches
                    // with the screen while the other columns keep fixed widths.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        // The highlight is drawn behind the digit with matchParentSize, so it
                        // covers the whole cell without changing its size.
                        if (i == selectedIndex) {
                            Box(modifier = Modifier.matchParentSize().background(highlightColor))
                        }
                        Text(
                            text = "$i",
                            color = columnHeaderText,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }

            VerticalDivider()

            // High Section (0-7) - Fixed width
            Row(
                modifier = Modifier.width(100.dp).padding(start = 4.dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Eight fixed 12dp cells fill 96dp, exactly the 100dp box minus its 4dp start
                // padding.
                for (i in 0..7) {
                            Box(modifier = Modifier.width(12.dp), contentAlignment = Alignment.Center) {
                        if (i == selectedIndex) {
                            Box(modifier = Modifier.matchParentSize().background(highlightColor))
                        }
                        Text(
                            text = "$i",
                            color = columnHeaderText,
                                    fontSize = 12.sp,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(4.dp))
        }

        // A 1dp separator between the header and the data rows.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(separatorLine))

        // Content Area
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The list scrolls by rows of 16 bytes. Its state is shared with the scroll effects,
            // the scrollbar and the status bar.
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().background(contentBackground).padding(end = 8.dp),
                contentPadding = PaddingValues(0.dp)
            ) {
                // Keys are row indexes, so a row keeps its remembered bytes while it stays
                // composed, and the key plus the cache version decide when the bytes are read
                // again.
                items(count = totalRows, key = { it }) { rowIndex ->
                    val rowAddress = hexDataManager.getRowAddress(rowIndex)
                    // Eagerly prefetch a block for the row being composed.
                    LaunchedEffect(rowIndex) {
                        // Each row that is composed asks for its own address too, so rows reached
                        // by a scrollbar jump request data themselves rather than relying only on
                        // the top-row prefetch.
                        viewModel.onEvent(HexEvent.PreloadHex(rowAddress))
                    }

                    // Get pre-cached row data, re-read when the cache changes
                    val bytes = remember(cacheVersion.value, rowIndex) { hexDataManager.getRowData(rowIndex) }
                    
                    // Null means the row is not cached yet.
                    if (bytes != null) {
                        // A row is drawn as two visual lines of 8 bytes
                        val firstHalf = bytes.take(8).toList()
                        // Holds everything after the first 8 bytes. It is empty when the row data
                        // has 8 or fewer bytes, and then the second line is skipped.
                        val secondHalf = bytes.drop(8).toList()

                        // Tapping the byte already under the cursor opens the context menu for it.
                        // Tapping any other byte moves the cursor; with the keyboard open this
                        // also discards a half-typed digit so it is not applied to the new byte.
                        HexVisualRow(
                            rowAddress,
                            firstHalf,
                            0,
                            cursorAddress,
                            selectedIndex,
                            highlightColor,
                            { address ->
                                if (address == cursorAddress) {
                                    menuTargetAddress.value = address
                                    showContextMenu.value = true
                                } else if (showHexKeyboard) {
                                    onByteClick(address)
                                    hexEditBuffer = ""
                                } else {
                                    onByteClick(address)
                                }
                            },
                            { address ->
                                menuTargetAddress.value = address
                                // This callback sets the target first, so the menu opens on the
                                // pressed byte while the cursor stays where it was.
                                showContextMenu.value = true
                            },
                            showContextMenu.value && menuTargetAddress.value != null,
                            menuTargetAddress.value,
                            {
                                if (menuTargetAddress.value != null) {
                                    // Each menu callback closes the menu. Copy puts the given text
                                    // on the clipboard, xrefs and custom command hand off to the
                                    // caller or the command dialog, and modify starts the write
                                    // check in the scope.
                                    HexContextMenu(
                                        showContextMenu.value,
                                        menuTargetAddress.value!!,
                                        { showContextMenu.value = false },
                                        { text ->
                                            clipboardManager.setText(AnnotatedString(text))
                                            showContextMenu.value = false
                                        },
                                        { type ->
                                            showContextMenu.value = false
                                            // Read-only files ask to reopen writable first.
                                            scope.launch {
                                                // The check gets setters for the modify type, dialog
                                                // flag, prefill, pending action and alert flag, so
                                                // whichever outcome it picks shows up in this
                                                // screen's state.
                                                checkWriteAndModify(type, { modifyType.value = it }, { showModifyDialog.value = it },
                                                    { modifyInitialValue.value = it }, { alertAction.value = it }, { showAlert.value = it })
                                            }
                                        },
                                        {
                                            // Uses the menu's target address, which can differ
                                            // from the cursor when the menu was opened through the
                                            // second callback.
                                            onShowXrefs(menuTargetAddress.value!!)
                                            showContextMenu.value = false
                                        },
                                        {
                                            showCustomCommand.value = true
                                            showContextMenu.value = false
                                        }
                                    )
                                }
                            },
                            if (cursorAddress >= rowAddress && cursorAddress < rowAddress + 8) hexEditBuffer else "",
                            addressBackground,
                            addressText,
                            rowEven,
                            rowOdd,
                            dividerColor,
                            byteText
                        )

                        if (secondHalf.isNotEmpty()) {
                            // The second visual line starts 8 bytes later. Typed digits go only to
                            // the line that holds the cursor: for row 0x1000 with the cursor at
                            // 0x100A, they show on this line (0x1008–0x100F) and not the first.
                            val secondRowAddress = rowAddress + 8
                            // Takes the same handlers as the first line, so a change to click or
                            // menu behaviour has to be made in both places.
                            HexVisualRow(
                                secondRowAddress,
                                secondHalf,
                                1,
                                cursorAddress,
                                selectedIndex,
                                highlightColor,
                                { address ->
                                    if (address == cursorAddress) {
                                        menuTargetAddress.value = address
                                        showContextMenu.value = true
                                    } else if (showHexKeyboard) {
                                        onByteClick(address)
                                        hexEditBuffer = ""
                                    } else {
                                        onByteClick(address)
                                    }
                                },
                                { address ->
                                    menuTargetAddress.value = address
                                    showContextMenu.value = true
                                },
                                showContextMenu.value && menuTargetAddress.value != null,
                                menuTargetAddress.value,
                                {
                                    if (menuTargetAddress.value != null) {
                                        HexContextMenu(
                                            showContextMenu.value,
                                            menuTargetAddress.value!!,
                                            { showContextMenu.value = false },
                                            { text ->
                                                clipboardManager.setText(AnnotatedString(text))
                                                showContextMenu.value = false
                                            },
                                            { type ->
                                                showContextMenu.value = false
                                                scope.launch {
                                                    checkWriteAndModify(type, { modifyType.value = it }, { showModifyDialog.value = it },
                                                        { modifyInitialValue.value = it }, { alertAction.value = it }, { showAlert.value = it })
                                                }
                                            },
                                            {
                                                onShowXrefs(menuTargetAddress.value!!)
                                                showContextMenu.value = false
                                            },
                                            {
                                                showCustomCommand.value = true
                                                showContextMenu.value = false
                                            }
                                        )
                                    }
                                },
                                if (cursorAddress >= secondRowAddress && cursorAddress < secondRowAddress + 8) hexEditBuffer else "",
                                addressBackground,
                                addressText,
                                rowEven,
                                rowOdd,
                                dividerColor,
                                byteText
                            )
                        }
                    } else {
                        // Show a lightweight placeholder while data is being prefetched
                        HexPlaceholderRow(rowAddress, addressBackground, addressText, dividerColor)
                    }
                    }
            }

            // Right-side Scrollbar
            if (totalBytes > 0) {
                // Jumps to the dragged row with scrollToItem, without the animation used by the
                // cursor effects.
                AutoHideScrollbar(
                    listState = listState,
                    totalItems = totalRows,
                    modifier = Modifier.align(Alignment.CenterEnd),
                    onScrollToIndex = { scope.launch { listState.scrollToItem(it) } }
                )
            }
        }

        // ── Bottom Status Bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(footerBackground)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Keyboard Toggle
                IconButton(
                    onClick = {
                        if (showHexKeyboard) {
                            showHexKeyboard = false
                            // Hiding the keyboard also drops any half-typed digit so it cannot be
                            // written later.
                            hexEditBuffer = ""
                        } else {
                            // Read-only files ask to reopen writable before the keyboard shows.
                            scope.launch { checkWriteAndShowKeyboard({ showHexKeyboard = it }, { alertAction.value = it }, { showAlert.value = it }) }
                        }
                    },
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Keyboard,
                        contentDescription = stringResource(R.string.hex_toggle_keyboard_desc),
                        tint = if (showHexKeyboard) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))

                // Use the first visible item to report Pos.
                val firstVisibleIndex = listState.firstVisibleItemIndex
                // The first visible index is read during composition, so this label recomposes as
                // the list scrolls.
                val firstVisibleAddr = hexDataManager.getRowAddress(firstVisibleIndex)
                // Formats the address in uppercase hex; for example, 4096 gives "Pos: 0x1000".
                val positionText = "Pos: ${String.format("0x%X", firstVisibleAddr)}"
                Text(
                    text = positionText,
                    color = byteText,
                    fontSize = 12.sp,
                    fontFamily = LocalAppFont.current,
                )
            }

            if (totalBytes > 0) {
                 // Shows the manager's view start and end addresses in the same uppercase hex
                 // format as the position label.
                 val rangeText = "Range: ${String.format("0x%X", hexDataManager.viewStartAddress)}-${String.format("0x%X", hexDataManager.viewEndAddress)}"
                 Text(rangeText, color = byteText, fontSize = 12.sp, fontFamily = LocalAppFont.current)
            }
        }

        // Render Keyboard if shown
        if (showHexKeyboard) {
            HexKeyboard(
                onByte = { c ->
                    val newBuffer = hexEditBuffer + c
                    if (newBuffer.length >= 2) {
                         // The second digit completes a byte: the first two characters are sent as
                         // a hex write at the cursor, the buffer is cleared and the cursor
                         // advances. For example, at 0x2000, typing "A" then "F" writes AF there
                         // and moves the cursor to 0x2001.
                         viewModel.onEvent(HexEvent.WriteHex(cursorAddress, newBuffer.take(2)))
                         hexEditBuffer = ""
                         onByteClick(cursorAddress + 1)
                    } else {
                        hexEditBuffer = newBuffer
                    }
                },
                onBackspace = {
                    if (hexEditBuffer.isNotEmpty()) {
                        // Backspace first removes a typed digit and only moves the cursor when no
                        // digit is pending.
                        hexEditBuffer = hexEditBuffer.dropLast(1)
                    } else {
                        // With nothing typed, the cursor steps back one byte, stopping at address
                        // 0.
                        if (cursorAddress > 0) {
                            onByteClick(cursorAddress - 1)
                        }
                    }
                },
                onHide = {
                    showHexKeyboard = false
                    hexEditBuffer = ""
                }
            )
        }
    }
}
