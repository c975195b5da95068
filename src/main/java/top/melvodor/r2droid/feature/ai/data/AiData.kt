/*
 * Serializable models for the AI chat: messages and saved sessions, and provider accounts with the
 * settings that pick the active provider, model and stored prompts. They also hold the thinking
 * levels and the action kinds the chat view model uses.
 */
package top.melvodor.r2droid.feature.ai.data

import java.util.UUID
import kotlinx.serialization.Serializable
import top.melvodor.r2droid.feature.ai.ui.PromptType

/**
 * Tool is the role the view model gives to results of approved or denied actions fed back to the
 * model.
 */
@Serializable
enum class ChatRole { System, User, Assistant, Tool }

/** An assistant's [content] keeps its thinking between `<think>` tags. */
@Serializable
data class ChatMessage(
    val role: ChatRole,
    val content: String,
    val id: String = UUID.randomUUID().toString()
)

/**
 * updatedAt holds System.currentTimeMillis at the last save.
 */
@Serializable
data class ChatSession(
    val id: String,
    val title: String,
    val messages: List<ChatMessage>,
    val updatedAt: Long
)

/** [sendThinking]: the thinking level goes out as `reasoning_effort`. */
@Serializable
data class AiProvider(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val baseUrl: String,
    val apiKey: String,
    val models: List<String> = emptyList(),
    val sendThinking: Boolean = false
)

/**
 * The active provider is referenced by id and the model by name; null means none is chosen.
 */
@Serializable
data class AiSettings(
    val providers: List<AiProvider> = emptyList(),
    val activeProviderId: String? = null,
    val activeModelName: String? = null,
    val prompts: Map<PromptType, String> = emptyMap()
)

/**
 * effort is the reasoning_effort value sent out; Off carries null.
 */
enum class ThinkingLevel(val effort: String?) { Off(null), Low("low"), Medium("medium"), High("high") }

/**
 * R2Command runs through R2PipeManager; FridaScript runs as a script file.
 */
@Serializable
enum class ActionType { R2Command, FridaScript }
