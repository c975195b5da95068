/*
 * Keeps the AI settings and the saved chat sessions as StateFlows. Both are seeded at construction
 * by decoding JSON strings from SettingsManager, falling back to defaults when decoding fails.
 * Every settings change goes through edit, which replaces the flow value and writes the whole
 * object back as JSON; sessions are written back the same way. chat reads the current settings to
 * find the active provider and model, builds an OpenAI client for the provider's base URL, and
 * turns the streamed completion chunks into plain text with reasoning wrapped in think tags.
 * requestText is a system-plus-user request routed through chat.
 */
package top.melvodor.r2droid.feature.ai.data

import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.Effort
import com.aallam.openai.api.model.ModelId
import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.OpenAIConfig
import com.aallam.openai.client.OpenAIHost
import com.aallam.openai.client.RetryStrategy
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.ai.ui.PromptType
import top.melvodor.r2droid.feature.ai.ui.parseThought
import com.aallam.openai.api.chat.ChatMessage as WireMessage
import com.aallam.openai.api.chat.ChatRole as WireRole

/** AI providers, prompts and saved chats (in [SettingsManager]), and the streamed calls to the active model. */
class AiRepository @Inject constructor() {
    /**
     * ignoreUnknownKeys lets stored JSON that has fields the current classes lack still decode,
     * instead of failing and falling back to defaults.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Any decoding failure, including a missing or malformed string, yields a fresh AiSettings(),
     * and the next edit overwrites the stored value with it.
     */
    private val _settings = MutableStateFlow(
        runCatching { json.decodeFromString<AiSettings>(SettingsManager.aiConfig) }.getOrDefault(AiSettings())
    )
    val settings: StateFlow<AiSettings> = _settings.asStateFlow()

    /**
     * A failed decode gives an empty session list, which the next saveSession or deleteSession
     * writes back.
     */
    private val _sessions = MutableStateFlow(
        runCatching { json.decodeFromString<List<ChatSession>>(SettingsManager.aiChats) }.getOrDefault(emptyList())
    )
    val sessions: StateFlow<List<ChatSession>> = _sessions.asStateFlow()

    /**
     * The flow is updated before the write, and each call serialises the whole settings object
     * rather than only the changed part.
     */
    private fun edit(change: (AiSettings) -> AiSettings) {
        _settings.value = change(_settings.value)
        SettingsManager.aiConfig = json.encodeToString(_settings.value)
    }

    /** Adds [provider], or replaces the one with its id; the first one becomes active. */
    fun saveProvider(provider: AiProvider) = edit { s ->
        val list = if (s.providers.any { it.id == provider.id }) s.providers.map { if (it.id == provider.id) provider else it }
        else s.providers + provider
        // Saving makes this provider active, with its first model or null if it lists none, only
        // when no provider is active yet; otherwise the current selection stays as it is.
        if (s.activeProviderId == null) s.copy(providers = list, activeProviderId = provider.id, activeModelName = provider.models.firstOrNull())
        else s.copy(providers = list)
    }

    fun deleteProvider(id: String) = edit { s ->
        val list = s.providers.filter { it.id != id }
        // Deleting the active provider moves the selection to the first remaining provider and its
        // first model. Deleting the last provider leaves both null, and chat then fails with "No
        // AI provider selected".
        if (s.activeProviderId != id) s.copy(providers = list)
        else s.copy(providers = list, activeProviderId = list.firstOrNull()?.id, activeModelName = list.firstOrNull()?.models?.firstOrNull())
    }

    /**
     * Both values are stored as given; chat looks up the provider by this id only when it runs.
     */
    fun setActive(providerId: String?, model: String) = edit { it.copy(activeProviderId = providerId, activeModelName = model) }

    /**
     * A stored custom prompt for the type wins over the built-in text from defaultPrompt.
     */
    fun prompt(type: PromptType) = _settings.value.prompts[type] ?: defaultPrompt(type)

    /**
     * Adding a pair to the map replaces any earlier text for the same type.
     */
    fun setPrompt(type: PromptType, text: String) = edit { it.copy(prompts = it.prompts + (type to text)) }

    /**
     * Removing the key brings back defaultPrompt for that type.
     */
    fun resetPrompt(type: PromptType) = edit { it.copy(prompts = it.prompts - type) }

    fun saveSession(session: ChatSession) {
        // The saved session moves to the front and any older copy with the same id is dropped, so
        // the list stays newest first with one entry per id.
        _sessions.value = listOf(session) + _sessions.value.filter { it.id != session.id }
        SettingsManager.aiChats = json.encodeToString(_sessions.value)
    }

    fun deleteSession(id: String) {
        _sessions.value = _sessions.value.filter { it.id != id }
        SettingsManager.aiChats = json.encodeToString(_sessions.value)
    }

    /**
     * The active model's reply to [messages], streamed; with [thought] its thinking comes first,
     * between `<think>` tags.
     */
    fun chat(messages: List<ChatMessage>, level: ThinkingLevel, thought: Boolean = true): Flow<String> = flow {
        // The flow is cold, so settings are read when collection starts; changing the model while
        // a reply streams does not affect this call.
        val s = _settings.value
        // error() throws inside the flow, so the exception reaches whoever collects it.
        val provider = s.providers.find { it.id == s.activeProviderId } ?: error("No AI provider selected")
        val model = s.activeModelName ?: error("No model selected")
        val client = OpenAI(OpenAIConfig(provider.apiKey.trim(), host = OpenAIHost(provider.baseUrl.trim().trimEnd('/') + "/"), retry = RetryStrategy(maxRetries = 0)))
        val wire = messages.map {
            // Any role other than System and Assistant goes out as a user message.
            val role = when (it.role) { ChatRole.System -> WireRole.System; ChatRole.Assistant -> WireRole.Assistant; else -> WireRole.User }
            // Earlier assistant replies are sent as their visibleContent from parseThought, so
            // their stored thought text is not sent back to the model.
            WireMessage(role, if (it.role == ChatRole.Assistant) parseThought(it.content).visibleContent else it.content)
        }
        // True while an opening think tag has been emitted and not yet closed.
        var thinking = false
        // The level's effort string becomes reasoningEffort only when the provider has
        // sendThinking on; otherwise the field is null.
        client.chatCompletions(ChatCompletionRequest(ModelId(model), wire, reasoningEffort = level.effort.takeIf { provider.sendThinking }?.let(::Effort)))
            .collect { chunk ->
                val delta = chunk.choices.firstOrNull()?.delta ?: return@collect
                // For chunks carrying reasoning "a", reasoning "b", then content "c", the flow
                // emits "<think>", "a", "b", "</think>", "c". With thought false, reasoning is
                // skipped entirely.
                if (thought && !delta.reasoningContent.isNullOrEmpty()) {
                    if (!thinking) emit("<think>")
                    thinking = true
                    emit(delta.reasoningContent!!)
                }
                if (!delta.content.isNullOrEmpty()) {
                    // The first content chunk after reasoning closes the tag; later content chunks
                    // pass straight through.
                    if (thinking) emit("</think>")
                    thinking = false
                    emit(delta.content!!)
                }
            }
        // If the stream ends while still in reasoning, the tag is closed here, so every opening
        // tag gets a closing one.
        if (thinking) emit("</think>")
    }

    /**
     * One-shot request with the prompt of [type] (instruction explain, polish), [input] cut to the
     * AI truncate limit; the reply's visible text, streamed.
     */
    fun requestText(type: PromptType, input: String): Flow<String> = chat(
        listOf(ChatMessage(ChatRole.System, prompt(type)), ChatMessage(ChatRole.User, input.take(SettingsManager.aiTruncateLimit))),
        ThinkingLevel.Off, thought = false
    )

    companion object {
        fun defaultPrompt(type: PromptType) = when (type) {
            // The Agent text fixes the reply format: a single fenced r2 or js block at the end of
            // the reply holds the command to run.
            PromptType.Agent -> "You are a reverse engineering assistant inside an app that drives radare2 on a binary. " +
                "To run a radare2 command, end your reply with one block ```r2\n<command>\n``` (execution mode R2), " +
                "or a Frida script in one block ```js\n<script>\n``` (execution mode Frida). The user approves it and " +
                "its output comes back to you. Propose one command at a time."
            PromptType.InstrExplain -> "Explain this assembly instruction briefly: what it does, its operands and its effect on registers, memory and flags."
            PromptType.DisasmPolish -> "Rewrite this disassembly or decompiled code as clear, readable C with meaningful names and short comments. Reply with the code only."
        }
    }
}
