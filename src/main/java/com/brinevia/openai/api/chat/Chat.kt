package com.brinevia.openai.api.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(val role: String, val content: String)

@Serializable
data class ChatCompletionRequest(
    val model: String,
    val messages: List<ChatMessage>,
    val stream: Boolean = true,
    @SerialName("reasoning_effort") val reasoningEffort: String? = null,
)

@Serializable
data class ChatDelta(
    val content: String? = null,
    @SerialName("reasoning_content") val reasoningContent: String? = null,
)

@Serializable
data class ChatChunkChoice(val delta: ChatDelta = ChatDelta())

@Serializable
data class ChatCompletionChunk(val choices: List<ChatChunkChoice> = emptyList())

/** A citation in a reply; every field may be absent. */
@Serializable
data class ChatAnnotation(
    val type: String? = null,
    val url: String? = null,
    val title: String? = null,
)
