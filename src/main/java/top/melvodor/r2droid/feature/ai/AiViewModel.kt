/*
 * Drives an AI chat that can propose r2 commands or Frida scripts and run them once the user
 * approves. All screen state lives in one AiUiState flow, and onEvent routes each user action.
 * Sending or regenerating trims or extends the message list and calls generate. generate streams
 * the reply into a placeholder assistant message, then turns the last fenced code block into a
 * PendingAction. Approving runs that action, adds its output as a Tool message and generates again
 * so the model sees the result. Every finished generation saves the session.
 */
package top.melvodor.r2droid.feature.ai

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.ai.data.ActionResult
import top.melvodor.r2droid.feature.ai.data.ActionType
import top.melvodor.r2droid.feature.ai.data.AiExecutionMode
import top.melvodor.r2droid.feature.ai.data.AiProvider
import top.melvodor.r2droid.feature.ai.data.AiRepository
import top.melvodor.r2droid.feature.ai.data.ChatMessage
import top.melvodor.r2droid.feature.ai.data.ChatRole
import top.melvodor.r2droid.feature.ai.data.ChatSession
import top.melvodor.r2droid.feature.ai.data.ThinkingLevel
import top.melvodor.r2droid.feature.ai.ui.PromptType
import top.melvodor.r2droid.feature.ai.ui.parseThought
import top.melvodor.r2droid.feature.plugin.runFridaScript
import top.melvodor.r2droid.util.R2PipeManager

/** A command the model proposed, waiting for approve or deny. */
data class PendingAction(val type: ActionType, val input: String)

/**
 * Whole chat-screen state. Each new AiUiState draws a fresh random sessionId, so saves start a new
 * session id.
 */
data class AiUiState(
    val messages: List<ChatMessage> = emptyList(),
    val isGenerating: Boolean = false,
    val pendingAction: PendingAction? = null,
    val error: String? = null,
    val thinkingLevel: ThinkingLevel = ThinkingLevel.Off,
    val executionMode: AiExecutionMode = AiExecutionMode.R2,
    val sessionId: String = UUID.randomUUID().toString(),
    /** The prompt the system-prompt dialog edits. */
    val promptType: PromptType = PromptType.Agent
)

/**
 * The injected Context is used here only for the cache directory that Frida scripts are written
 * to.
 */
class AiViewModel @Inject constructor(
    private val aiRepository: AiRepository,
    private val context: Context
) : ViewModel() {
    private val _state = MutableStateFlow(AiUiState())
    val state = _state.asStateFlow()
    val settings = aiRepository.settings
    val sessions = aiRepository.sessions
    /**
     * Coroutine of the latest generate call. StopGeneration, NewChat and LoadChat cancel it.
     */
    private var job: Job? = null

    fun prompt(type: PromptType) = aiRepository.prompt(type)

    /**
     * Only chooses which prompt UpdateSystemPrompt and ResetSystemPrompt act on; generate always
     * uses the Agent prompt.
     */
    fun setPromptType(type: PromptType) = _state.update { it.copy(promptType = type) }

    fun saveProvider(provider: AiProvider) = aiRepository.saveProvider(provider)

    fun deleteProvider(id: String) = aiRepository.deleteProvider(id)

    fun onEvent(event: AiEvent) {
        // EditMessage resends from just before the edited message, dropping it and everything
        // after it. With an unknown id, takeWhile keeps the whole list.
        when (event) {
            is AiEvent.SendMessage -> send(_state.value.messages, event.text)
            // Cancelling lets generate's finally block clear isGenerating and keep the partial
            // reply.
            AiEvent.StopGeneration -> job?.cancel()
            is AiEvent.EditMessage -> send(_state.value.messages.takeWhile { it.id != event.messageId }, event.newText)
            is AiEvent.DeleteMessage -> _state.update { s -> s.copy(messages = s.messages.filter { it.id != event.messageId }) }
            is AiEvent.RegenerateFrom -> {
                // Ignored while a reply is streaming, so two replies never write to the list at
                // once.
                if (_state.value.isGenerating) return
                // Drops the chosen message and everything after it, then answers the rest again.
                // E.g. [u1, a1, u2, a2] regenerated from a1 leaves [u1].
                _state.update { s -> s.copy(messages = s.messages.takeWhile { it.id != event.messageId }) }
                generate()
            }
            is AiEvent.SetModel -> aiRepository.setActive(settings.value.activeProviderId, event.modelName)
            is AiEvent.SetProvider -> aiRepository.setActive(event.providerId, event.modelName)
            is AiEvent.SetThinkingLevel -> _state.update { it.copy(thinkingLevel = event.level) }
            is AiEvent.SetExecutionMode -> _state.update { it.copy(executionMode = event.mode) }
            AiEvent.ApproveCommand -> approve()
            AiEvent.DenyCommand -> {
                // There is nothing to deny without a pending action.
                val p = _state.value.pendingAction ?: return
                _state.update { it.copy(pendingAction = null) }
                // The denial is recorded as a failed Tool message, e.g. "Error of R2Command
                // 'pdf':\nDenied by the user.". No generation starts, so the model sees it with
                // the next message.
                addResult(ActionResult(p.type, p.input, "Denied by the user.", false))
            }
            AiEvent.SaveChat -> save()
            AiEvent.NewChat -> {
                job?.cancel()
                // The fresh sessionId makes the next save a new session instead of overwriting the
                // previous chat.
                _state.update { it.copy(messages = emptyList(), pendingAction = null, error = null, sessionId = UUID.randomUUID().toString()) }
            }
            is AiEvent.LoadChat -> {
                // An unknown id is ignored and the current chat stays.
                val session = sessions.value.find { it.id == event.sessionId } ?: return
                job?.cancel()
                // Adopting the stored id makes later saves of this chat reuse that session's id.
                _state.update { it.copy(messages = session.messages, pendingAction = null, error = null, sessionId = session.id) }
            }
            is AiEvent.DeleteChat -> {
                aiRepository.deleteSession(event.sessionId)
                // Deleting the open chat also clears the screen, so a later save cannot bring the
                // deleted session back under the same id.
                if (event.sessionId == _state.value.sessionId) onEvent(AiEvent.NewChat)
            }
            is AiEvent.UpdateSystemPrompt -> aiRepository.setPrompt(_state.value.promptType, event.prompt)
            AiEvent.ResetSystemPrompt -> aiRepository.resetPrompt(_state.value.promptType)
        }
    }

    /**
     * Shared by SendMessage and EditMessage: before is the history to keep, and the trimmed text
     * becomes the new user message.
     */
    private fun send(before: List<ChatMessage>, text: String) {
        // Blank text, or a reply still in progress, is ignored and leaves the list untouched.
        if (text.isBlank() || _state.value.isGenerating) return
        // Any pending action is dropped, since the new message supersedes it.
        _state.update { it.copy(messages = before + ChatMessage(ChatRole.User, text.trim()), pendingAction = null) }
        generate()
    }

    private fun addResult(result: ActionResult) {
        // Formats a result for the model, e.g. output 'ok' of R2Command 'px 16' reads "Output of
        // R2Command 'px 16':\nok".
        val text = "${if (result.success) "Output" else "Error"} of ${result.type.name} '${result.input}':\n${result.output}"
        _state.update { it.copy(messages = it.messages + ChatMessage(ChatRole.Tool, text)) }
    }

    /** Streams the model's reply to the chat so far; a proposed command then waits in [AiUiState.pendingAction]. */
    private fun generate() {
        // The snapshot is taken before the placeholder is added, so s.messages sent to the model
        // excludes the empty reply.
        val s = _state.value
        // The system message is built per call and never stored in state. It is the Agent prompt
        // plus the mode, e.g. ending in 'Execution mode: R2'.
        val system = ChatMessage(ChatRole.System, aiRepository.prompt(PromptType.Agent) + "\nExecution mode: ${s.executionMode.name}")
        // Empty placeholder; its id lets each chunk find it.
        val reply = ChatMessage(ChatRole.Assistant, "")
        // error is cleared so a new run doesn't show the last failure.
        _state.update { it.copy(messages = it.messages + reply, isGenerating = true, error = null) }
        job = viewModelScope.launch {
            try {
                // Each chunk is appended only to the placeholder, matched by id, so every other
                // message stays as it was.
                aiRepository.chat(listOf(system) + s.messages, s.thinkingLevel).collect { chunk ->
                    _state.update { st -> st.copy(messages = st.messages.map { if (it.id == reply.id) it.copy(content = it.content + chunk) else it }) }
                }
                // The search runs on parseThought's visibleContent of the finished reply rather
                // than on the raw content; a missing reply gives empty text.
                val text = parseThought(_state.value.messages.find { it.id == reply.id }?.content.orEmpty()).visibleContent
                // R2 mode accepts only ```r2 blocks; Frida mode accepts ```js or ```javascript.
                val lang = if (s.executionMode == AiExecutionMode.R2) "r2" else "(?:js|javascript)"
                // The last matching block wins. The lazy group stops at the first closing fence,
                // and the tag must be followed by optional whitespace and a newline. With no
                // match, no action is proposed.
                Regex("```$lang\\s*\\n(.*?)```", RegexOption.DOT_MATCHES_ALL).findAll(text).lastOrNull()?.let { m ->
                    val type = if (s.executionMode == AiExecutionMode.R2) ActionType.R2Command else ActionType.FridaScript
                    _state.update { it.copy(pendingAction = PendingAction(type, m.groupValues[1].trim())) }
                }
            } catch (e: CancellationException) {
                // Rethrown so the coroutine ends as cancelled rather than showing cancellation as
                // an error.
                throw e
            } catch (e: Exception) {
                // Any other failure becomes the error text; the partial reply stays in the list.
                _state.update { it.copy(error = e.message ?: e.toString()) }
            } finally {
                // Runs after success, failure or cancel. It stops generation and removes the
                // placeholder only if nothing was streamed into it.
                _state.update { st -> st.copy(isGenerating = false, messages = st.messages.filter { it.id != reply.id || it.content.isNotEmpty() }) }
                // Every generation end saves the session, including partial and failed ones.
                save()
            }
        }
    }

    /** Runs the pending command through the active r2 session and sends its result back to the model. */
    private fun approve() {
        // Cleared before running, so a second approve finds nothing to run.
        val p = _state.value.pendingAction ?: return
        _state.update { it.copy(pendingAction = null) }
        viewModelScope.launch {
            // r2 commands go through R2PipeManager. A Frida script is first written to
            // ai_script.js in the cache directory on the IO dispatcher, replacing the previous
            // script, and that file is run.
            val result = if (p.type == ActionType.R2Command) R2PipeManager.execute(p.input) else {
                runFridaScript(withContext(Dispatchers.IO) { File(context.cacheDir, "ai_script.js").apply { writeText(p.input) } })
            }
            // A failure's message, or its toString, becomes the output. Either way it is cut to
            // SettingsManager.aiTruncateLimit characters.
            val output = result.getOrElse { it.message ?: it.toString() }.take(SettingsManager.aiTruncateLimit)
            addResult(ActionResult(p.type, p.input, output, result.isSuccess))
            // The model is asked again at once, so it can read the result and carry on.
            generate()
        }
    }

    private fun save() {
        val s = _state.value
        // Empty chats are not saved.
        if (s.messages.isEmpty()) return
        // The title is the first line of the first user message, at most 60 characters. 'Chat' is
        // used only when no user message exists.
        val title = s.messages.firstOrNull { it.role == ChatRole.User }?.content?.lineSequence()?.first()?.take(60) ?: "Chat"
        // sessionId is passed as the session's id, so every save of one chat carries the same id.
        aiRepository.saveSession(ChatSession(s.sessionId, title, s.messages, System.currentTimeMillis()))
    }
}
