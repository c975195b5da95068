/*
 * Two Compose screens for running commands. TerminalScreen embeds a Termux TerminalView, starts a
 * TerminalSession from the launch spec that R2Runtime builds, and adds an extra-keys bar that
 * writes to that session and sets one-shot Ctrl/Alt modifiers. CommandScreen is a line-based
 * console whose caller owns the input text and the history of (command, output) pairs. A sent
 * command goes to R2PipeManager.cmd, its streamed chunks build up in local state while it runs,
 * and the finished text is then appended to the history through the callback and the local buffer
 * is cleared.
 */
package top.melvodor.r2droid.feature.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.termux.terminal.TerminalSession
import com.termux.view.TerminalView
import kotlinx.coroutines.launch
import top.melvodor.r2droid.core.ui.components.CommandSuggestButton
import top.melvodor.r2droid.core.ui.components.CommandSuggestionPanel
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

@Composable
fun TerminalScreen() {
    val context = LocalContext.current
    val view = LocalView.current

    // The session is created inside the AndroidView factory but kept in state so the extra-keys
    // bar and the dispose callback can reach it; until the factory runs it is null, and the safe
    // calls quietly drop any writes.
    var session by remember { mutableStateOf<TerminalSession?>(null) }
    var terminalViewRef by remember { mutableStateOf<TerminalView?>(null) }
    // Ctrl and Alt are one-shot modifiers: the bar toggles them, and the view client's lambdas
    // read the current value and reset it to false, so one toggle affects only the next key press.
    var ctrlActive by remember { mutableStateOf(false) }
    var altActive by remember { mutableStateOf(false) }

    // Keyed on Unit, so it is set up once. When the screen leaves composition it finishes the
    // session's process if that process is still running, so the shell does not outlive the
    // screen.
    DisposableEffect(Unit) {
        onDispose { session?.finishIfRunning() }
    }

    // imePadding pushes the column up by the soft keyboard's height, which keeps the extra-keys
    // bar just above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .imePadding()
    ) {
        // Terminal view (takes most space)
        AndroidView(
            factory = { ctx ->
                TerminalView(ctx, null).apply {
                    setBackgroundColor(android.graphics.Color.BLACK)
                    setTextSize(40)
                    keepScreenOn = true
                    isFocusable = true
                    isFocusableInTouchMode = true
                    // Each lambda returns the old flag through also and then clears it. For
                    // example, if ctrlActive is true, the first call returns true and the next
                    // call returns false.
                    setTerminalViewClient(
                        TerminalScreenViewClient(this, ctx, { ctrlActive.also { ctrlActive = false } }, { altActive.also { altActive = false } })
                    )
                    // The launch spec supplies the executable, working directory, arguments and
                    // environment that the session constructor takes positionally.
                    val launchSpec = R2Runtime.buildTerminalLaunch(ctx)
                    // The 2000 argument is the number of transcript (scrollback) rows that Termux
                    // keeps for this session.
                    val termSession = TerminalSession(
                        launchSpec.executable,
                        launchSpec.workingDirectory,
                        launchSpec.args,
                        launchSpec.environment,
                        2000,
                        TerminalScreenSessionClient(this, ctx)
                    )
                    session = termSession
                    // Attaching binds the session's emulator to this view for drawing and input,
                    // and requesting focus sends keyboard input to the terminal straight away.
                    attachSession(termSession)
                    requestFocus()
                    terminalViewRef = this
                }
            },
            modifier = Modifier
                .weight(1f)
                .fillMaxSize()
        )

        // Extra keys bar (sits above keyboard)
        ExtraKeysBar(
            onSend = { seq -> session?.write(seq) },
            ctrlActive = ctrlActive,
            altActive = altActive,
            onToggleCtrl = { ctrlActive = !ctrlActive },
            onToggleAlt = { altActive = !altActive }
        )
    }
}

/**
 * The command text and the history are hoisted, so every change, including appending results and
 * clearing, goes through onCommandChange and onCommandHistoryChange rather than local state.
 */
@Composable
fun CommandScreen(
    command: String,
    onCommandChange: (String) -> Unit,
    commandHistory: List<Pair<String, String>>,
    onCommandHistoryChange: (List<Pair<String, String>>) -> Unit
) {
    // Holds the growing output of the command that is running now and draws it below the history.
    // It is emptied once that output has been moved into a history entry.
    var currentOutput by remember { mutableStateOf("") }
    var isExecuting by remember { mutableStateOf(false) }
    var showSuggestions by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    // Auto scroll to bottom when history changes
    LaunchedEffect(commandHistory.size) {
        scrollState.animateScrollTo(scrollState.maxValue)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1E1E1E))
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp)
                    .verticalScroll(scrollState)
            ) {
                // SelectionContainer lets the user select and copy the command lines and their
                // output.
                SelectionContainer {
                    Column {
                        commandHistory.forEach { (cmd, result) ->
                            Text(text = "$ $cmd", color = MaterialTheme.colorScheme.primary, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                            // A command whose result is empty shows only its "$ cmd" line, without
                            // the bottom padding.
                            if (result.isNotEmpty()) Text(text = result, modifier = Modifier.padding(bottom = 8.dp), color = Color(0xFFE0E0E0), fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                        }
                        if (currentOutput.isNotEmpty()) Text(text = currentOutput, color = Color(0xFFE0E0E0), fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            // This clears only the hoisted history through the callback; it does not touch
            // currentOutput or a command that is still running.
            FilledTonalIconButton(
                onClick = { onCommandHistoryChange(emptyList()) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
            ) {
                Icon(Icons.Default.Delete, contentDescription = null)
            }
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        // Suggestion panel
        if (showSuggestions) {
            // Picking a suggestion replaces the whole input with that suggestion and closes the
            // panel.
            CommandSuggestionPanel(
                currentInput = command,
                onSuggestionClick = { suggestion ->
                    onCommandChange(suggestion)
                    showSuggestions = false
                }
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceContainer)
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommandSuggestButton(showSuggestions = showSuggestions, onToggle = { showSuggestions = !showSuggestions })
            Spacer(modifier = Modifier.width(4.dp))

            OutlinedTextField(
                value = command,
                onValueChange = onCommandChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text("Enter command") },
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(fontFamily = FontFamily.Monospace),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline
                )
            )

            Spacer(modifier = Modifier.width(8.dp))

            FilledIconButton(
                onClick = {
                    if (command.isNotBlank() && !isExecuting) {
                        val cmd = command.trim()
                        onCommandChange("")
                        // cls and clear are handled locally and never sent. For example, "  CLEAR
                        // " is trimmed to "CLEAR", which matches ignoring case, and the history
                        // and current output are wiped.
                        if (cmd.equals("cls", ignoreCase = true) || cmd.equals("clear", ignoreCase = true)) {
                            onCommandHistoryChange(emptyList())
                            currentOutput = ""
                            return@FilledIconButton
                        }
                        isExecuting = true

                        // This coroutine runs in the composition's scope, so it is cancelled if
                        // CommandScreen leaves composition.
                        scope.launch {
                            try {
                                currentOutput = ""
                                // A null stream is treated as having no connection and is recorded
                                // as an error entry instead of output.
                                val stream = R2PipeManager.cmd(cmd)
                                if (stream != null) {
                                    val output = StringBuilder()
                                    // Each chunk is appended and the whole text so far is
                                    // published, so the output shows progress. For example, chunks
                                    // "ab" then "cd" show "ab" and then "abcd".
                                    stream.collect { chunk -> output.append(chunk); currentOutput = output.toString() }
                                    // This appends to the commandHistory captured when the button
                                    // was pressed, then clears the live buffer so the text is not
                                    // shown twice.
                                    onCommandHistoryChange(commandHistory + (cmd to output.toString()))
                                    currentOutput = ""
                                } else {
                                    onCommandHistoryChange(commandHistory + (cmd to "Error: No connection"))
                                }
                            } catch (e: Exception) {
                                // Any exception from starting or collecting the stream becomes an
                                // "Error:" history entry with the exception's message.
                                onCommandHistoryChange(commandHistory + (cmd to "Error: ${e.message}"))
                                currentOutput = ""
                            } finally {
                                // The finally block resets the flag on every path, which enables
                                // the send button again and brings back its icon.
                                isExecuting = false
                            }
                        }
                    }
                },
                enabled = command.isNotBlank() && !isExecuting
            ) {
                // While a command runs, the button shows a small spinner instead of the send icon.
                if (isExecuting) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
                } else {
                    Icon(Icons.AutoMirrored.Filled.Send, "Execute")
                }
            }
        }
    }
}
