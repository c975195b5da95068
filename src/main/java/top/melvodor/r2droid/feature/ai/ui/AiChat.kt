/*
 * Draws the AI chat screen from the view model's state and settings flows and sends every user
 * action back as an AiEvent. The screen itself holds only UI state: the input text, the open
 * dialog, and the select-copy and edit buffers. The message list follows the end of the
 * conversation while a reply streams. Scroll position is watched through a snapshotFlow feeding
 * AutoScrollCollector, which is handed the shouldAutoScroll flag that gates autoScrollToEnd. A
 * pending agent command shows as a card with approve and deny buttons. Dialogs open whenever their
 * nullable state value is non-null and close by setting it back to null.
 */
package top.melvodor.r2droid.feature.ai.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.ai.AiEvent
import top.melvodor.r2droid.feature.ai.AiViewModel
import top.melvodor.r2droid.feature.ai.data.AiExecutionMode
import top.melvodor.r2droid.feature.ai.data.ChatMessage
import top.melvodor.r2droid.feature.ai.data.ChatRole
import top.melvodor.r2droid.feature.ai.data.ThinkingLevel
import top.melvodor.r2droid.feature.ai.ui.ComposableSingletons.AiChatScreenKt as S

/** The AI chat: the agent's replies stream in, its proposed commands wait for approve or deny. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiChatPage(viewModel: AiViewModel, onBack: () -> Unit, onOpenProviders: () -> Unit) {
    val context = LocalContext.current
    // collectAsState recomposes the page on every new state or settings value.
    val state by viewModel.state.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Non-null while the select-and-copy dialog is open; it holds the text that dialog shows.
    val selectCopyText = remember { mutableStateOf<String?>(null) }
    // Non-null while the edit dialog is open for the message with this id; AiChatItemContent
    // receives it together with editingText.
    val editingId = remember { mutableStateOf<String?>(null) }
    // The edit buffer; the dialog below reads and writes it, and its text is sent with
    // EditMessage.
    val editingText = remember { mutableStateOf("") }
    // Auto-scroll to the end runs only while this is true. It is shared with AutoScrollCollector
    // and autoScrollToEnd.
    val shouldAutoScroll = remember { mutableStateOf(true) }
    // Only the draft input is saveable, so it survives configuration changes; the dialogs and edit
    // buffers are reset.
    var input by rememberSaveable { mutableStateOf("") }
    // "history", "prompt" or null; the when at the end of the page picks which dialog to show.
    var dialog by remember { mutableStateOf<String?>(null) }
    // Saves the chat when the page leaves composition or the view model changes, so leaving the
    // screen keeps the conversation.
    DisposableEffect(viewModel) { onDispose { viewModel.onEvent(AiEvent.SaveChat) } }
    // Keyed on listState, so one collector runs for the list's lifetime. Any change in first
    // visible index, its offset or the scrolling flag produces a new Triple.
    LaunchedEffect(listState) {
        snapshotFlow { Triple(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset, listState.isScrollInProgress) }
            .collect(AutoScrollCollector(Ref.IntRef(), Ref.IntRef(), listState, shouldAutoScroll))
    }
    // Restarts on every streamed chunk (the last message's content), on a change in message count
    // and on a new pending action, so growing text stays in view.
    LaunchedEffect(state.messages.lastOrNull()?.content, state.messages.size, state.pendingAction) {
        if (shouldAutoScroll.value) autoScrollToEnd(listState, shouldAutoScroll)
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.ai_title), Modifier.clickable { scope.launch { scrollToTop(listState) } }) },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) } },
            actions = {
                IconButton({ viewModel.onEvent(AiEvent.SaveChat); dialog = "history" }, content = S.historyIcon)
                IconButton({ dialog = "prompt" }, content = S.systemPromptIcon)
                IconButton({ viewModel.onEvent(AiEvent.SaveChat); viewModel.onEvent(AiEvent.NewChat) }, content = S.newChatIcon)
            })
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Flattens to one entry per provider and model; provider "A" with models m1 and m2
                // gives "A: m1" and "A: m2".
                val models = settings.providers.flatMap { p -> p.models.map { p to it } }
                // The chip shows the active model name, or "-" when none is selected.
                Picker(settings.activeModelName ?: "-", models.map { (p, m) -> "${p.name}: $m" to { viewModel.onEvent(AiEvent.SetProvider(p.id, m)) } })
                Picker(state.thinkingLevel.name, ThinkingLevel.entries.map { it.name to { viewModel.onEvent(AiEvent.SetThinkingLevel(it)) } })
                Picker(state.executionMode.name, AiExecutionMode.entries.map { it.name to { viewModel.onEvent(AiEvent.SetExecutionMode(it)) } })
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), listState, contentPadding = PaddingValues(8.dp)) {
                // Shown only while no provider is active; tapping it opens the provider settings.
                if (settings.activeProviderId == null) item { Card(Modifier.clickable(onClick = onOpenProviders).padding(8.dp)) { Column(Modifier.padding(12.dp)) { S.noProviderHint() } } }
                val items = state.messages
                // Keying by message id keeps each bubble's remembered state, such as an expanded
                // thought, attached to its message when messages are edited or deleted.
                items(items.size, ItemKeyLookup({ (it as ChatMessage).id }, items), ItemContentTypeLookup({ (it as ChatMessage).role }, items)) { index ->
                    AiChatItemContent(items, index, context, viewModel, selectCopyText, editingId, editingText)
                }
                // Shown while generating and before the first chunk arrives: the last message is
                // empty, or there are no messages at all.
                if (state.isGenerating && state.messages.lastOrNull()?.content.isNullOrEmpty()) item(content = S.thinkingIndicatorItem)
                state.pendingAction?.let { p ->
                    item {
                        Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            Column(Modifier.padding(12.dp)) {
                                Text(stringResource(R.string.ai_pending_command), style = MaterialTheme.typography.titleSmall)
                                Text(p.input, fontFamily = FontFamily.Monospace, modifier = Modifier.padding(vertical = 8.dp))
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Button({ viewModel.onEvent(AiEvent.ApproveCommand) }) { Text(stringResource(R.string.ai_approve)) }
                                    OutlinedButton({ viewModel.onEvent(AiEvent.DenyCommand) }) { Text(stringResource(R.string.ai_deny)) }
                                }
                            }
                        }
                    }
                }
                // The error appears as the last list item, below any pending command.
                state.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(8.dp)) } }
            }
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(input, { input = it }, Modifier.weight(1f).heightIn(max = 160.dp),
                    placeholder = { Text(stringResource(R.string.ai_input_hint)) })
                // While generating, stop replaces send, so no new message can be sent mid-stream.
                if (state.isGenerating) IconButton({ viewModel.onEvent(AiEvent.StopGeneration) }) { Icon(Icons.Default.Stop, stringResource(R.string.ai_stop)) }
                else IconButton({ viewModel.onEvent(AiEvent.SendMessage(input)); input = "" }, enabled = input.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.ai_send))
                }
            }
        }
    }

    // SelectionContainer allows partial selection, and the text scrolls when it is long; any
    // dismissal clears the state.
    selectCopyText.value?.let { text ->
        AlertDialog({ selectCopyText.value = null }, confirmButton = { TextButton({ selectCopyText.value = null }, content = S.cancelButtonText) },
            text = { SelectionContainer { Text(text, Modifier.verticalScroll(rememberScrollState())) } })
    }
    editingId.value?.let { id ->
        AlertDialog({ editingId.value = null }, title = S.editMessageText,
            text = { OutlinedTextField(editingText.value, { editingText.value = it }, Modifier.fillMaxWidth()) },
            confirmButton = { TextButton({ viewModel.onEvent(AiEvent.EditMessage(id, editingText.value)); editingId.value = null }, content = S.resendButtonText) },
            dismissButton = { TextButton({ editingId.value = null }, content = S.cancelButtonTextEdit) })
    }
    // Only one of these two dialogs can be open, since both share the single dialog value.
    when (dialog) {
        "history" -> HistoryDialog(viewModel) { dialog = null }
        "prompt" -> PromptDialog(viewModel) { dialog = null }
    }
}

/**
 * A chip showing label that opens a dropdown; choosing an option runs its action and closes the
 * menu.
 */
@Composable
private fun Picker(label: String, options: List<Pair<String, () -> Unit>>) {
    var open by remember { mutableStateOf(false) }
    // The chip is drawn as selected while its menu is open.
    FilterChip(open, { open = true }, { Text(label) })
    DropdownMenu(open, { open = false }) {
        options.forEach { (text, pick) -> DropdownMenuItem({ Text(text) }, { pick(); open = false }) }
    }
}

/**
 * Lists saved sessions. Tapping one loads it and closes the dialog, and the trash icon asks for
 * confirmation before deleting.
 */
@Composable
private fun HistoryDialog(viewModel: AiViewModel, onDismiss: () -> Unit) {
    val sessions by viewModel.sessions.collectAsState()
    var deleting by remember { mutableStateOf<String?>(null) }
    // Loads the chat first, then dismisses.
    val open = { id: String -> viewModel.onEvent(AiEvent.LoadChat(id)); onDismiss() }
    AlertDialog(onDismiss, confirmButton = { TextButton(onDismiss, content = S.cancelButtonText) }, title = S.historyText, text = {
        LazyColumn {
            // The placeholder line appears only with no saved sessions.
            if (sessions.isEmpty()) item { Text(stringResource(R.string.ai_no_history)) }
            items(sessions.size) { i ->
                val session = sessions[i]
                ListItem(headlineContent = { Text(session.title, maxLines = 2) },
                    modifier = Modifier.clickable(onClick = OpenSessionAction(open, session)),
                    trailingContent = { IconButton({ deleting = session.id }, content = S.deleteIcon) })
            }
        }
    })
    // While deleting holds an id, a confirmation dialog sits over the list; confirming sends
    // DeleteChat and clears it.
    deleting?.let { id ->
        AlertDialog({ deleting = null }, title = S.deleteDialogTitle, text = S.deleteDialogMessage,
            confirmButton = { TextButton({ viewModel.onEvent(AiEvent.DeleteChat(id)); deleting = null }, content = S.deleteConfirmButtonText) },
            dismissButton = { TextButton({ deleting = null }, content = S.cancelButtonTextDialog) })
    }
}

/**
 * Edits the prompt text of the selected prompt type and saves or resets it through view model
 * events.
 */
@Composable
private fun PromptDialog(viewModel: AiViewModel, onDismiss: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val settings by viewModel.settings.collectAsState()
    // Keyed on prompt type and settings, so switching type, or any settings change such as a save
    // or reset, reloads the field from viewModel.prompt and drops unsaved edits.
    var text by remember(state.promptType, settings) { mutableStateOf(viewModel.prompt(state.promptType)) }
    AlertDialog(onDismiss, title = S.systemPromptText, text = {
        Column {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The chips change type through setPromptType directly, not through onEvent.
                PromptType.entries.forEach { FilterChip(it == state.promptType, { viewModel.setPromptType(it) }, { Text(it.name) }) }
            }
            OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth().heightIn(max = 300.dp), label = S.promptLabel)
        }
    }, confirmButton = {
        TextButton({ viewModel.onEvent(AiEvent.UpdateSystemPrompt(text)); onDismiss() }, content = S.saveButtonText)
    }, dismissButton = {
        Row {
            // Reset keeps the dialog open; the field reloads only if the settings value changes.
            TextButton({ viewModel.onEvent(AiEvent.ResetSystemPrompt) }, content = S.promptResetButtonText)
            TextButton(onDismiss, content = S.cancelButtonText)
        }
    })
}

/**
 * A small spinner with the thinking label, shown before the first chunk of a reply.
 */
@Composable
fun ThinkingIndicator() {
    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
        Text(stringResource(R.string.ai_thinking), Modifier.padding(start = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Renders one message: user messages align right on the primary container colour, all others left.
 * Edit and regenerate buttons appear only when their callbacks are non-null.
 */
@Composable
fun MessageBubble(
    message: ChatMessage,
    onCopy: (String) -> Unit,
    onSelectCopy: (String) -> Unit,
    onEdit: ((String) -> Unit)?,
    onRegenerate: (() -> Unit)?,
    onDelete: () -> Unit
) {
    val user = message.role == ChatRole.User
    // Splits the raw content into its thought and visible text; only the visible text is shown as
    // the body.
    val parts = parseThought(message.content)
    // The thought section starts collapsed in each bubble; tapping its header toggles it.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalAlignment = if (user) Alignment.End else Alignment.Start) {
        Card(Modifier.widthIn(max = 320.dp), colors = if (user) CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer) else CardDefaults.cardColors()) {
            Column(Modifier.padding(12.dp)) {
                if (parts.thought.isNotEmpty()) {
                    Row(Modifier.clickable { expanded = !expanded }, verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.ai_thought), style = MaterialTheme.typography.labelMedium)
                        if (expanded) S.collapseUpIcon() else S.expandDownIcon()
                    }
                    if (expanded) Text(parts.thought, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Tool output is shown in monospace.
                Text(parts.visibleContent, fontFamily = if (message.role == ChatRole.Tool) FontFamily.Monospace else null)
            }
        }
        Row {
            // Copy and select-copy use only the visible text, never the thought.
            IconButton({ onCopy(parts.visibleContent) }) { Icon(Icons.Default.ContentCopy, stringResource(R.string.ai_copy), Modifier.size(18.dp)) }
            IconButton({ onSelectCopy(parts.visibleContent) }) { Icon(Icons.Default.SelectAll, stringResource(R.string.ai_select_copy), Modifier.size(18.dp)) }
            // Edit receives the raw content, including any think-tagged thought.
            onEdit?.let { IconButton({ it(message.content) }) { Icon(Icons.Default.Edit, stringResource(R.string.ai_edit), Modifier.size(18.dp)) } }
            onRegenerate?.let { IconButton(it) { Icon(Icons.Default.Refresh, stringResource(R.string.ai_regenerate), Modifier.size(18.dp)) } }
            IconButton(onDelete) { Icon(Icons.Default.Delete, stringResource(R.string.ai_delete), Modifier.size(18.dp)) }
        }
    }
}
