/*
 * Defines the closed set of user actions for the AI chat screen as a sealed interface, so an
 * exhaustive `when` over AiEvent must handle every case. Events that need data carry it in data
 * class fields; the rest are singleton objects compared by identity.
 */
package top.melvodor.r2droid.feature.ai

import top.melvodor.r2droid.feature.ai.data.AiExecutionMode
import top.melvodor.r2droid.feature.ai.data.ThinkingLevel

sealed interface AiEvent {
    data class SendMessage(val text: String) : AiEvent
    object StopGeneration : AiEvent
    data class EditMessage(val messageId: String, val newText: String) : AiEvent
    data class DeleteMessage(val messageId: String) : AiEvent
    data class RegenerateFrom(val messageId: String) : AiEvent
    data class SetModel(val modelName: String) : AiEvent
    /**
     * Carries the provider id and model name together, so both can be switched in one event.
     */
    data class SetProvider(val providerId: String, val modelName: String) : AiEvent
    data class SetThinkingLevel(val level: ThinkingLevel) : AiEvent
    data class SetExecutionMode(val mode: AiExecutionMode) : AiEvent
    /**
     * Carries no identifier, so the handler must decide which pending command it applies to.
     */
    object ApproveCommand : AiEvent
    object DenyCommand : AiEvent
    object SaveChat : AiEvent
    object NewChat : AiEvent
    data class LoadChat(val sessionId: String) : AiEvent
    data class DeleteChat(val sessionId: String) : AiEvent
    data class UpdateSystemPrompt(val prompt: String) : AiEvent
    object ResetSystemPrompt : AiEvent
}
