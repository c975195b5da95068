/*
 * Models one output content item decoded from JSON; each field is optional and stays null when its
 * key is absent.
 */
package com.aallam.openai.api.response

import com.aallam.openai.api.chat.ChatAnnotation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
public data class ResponseOutputContent(
    val type: String? = null,
    val text: String? = null,
    val annotations: List<ChatAnnotation>? = null,
    val refusal: String? = null,
    val reasoning: JsonElement? = null,
    @SerialName("reasoning_content") val reasoningContent: String? = null,
)
