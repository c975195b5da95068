/*
 * Carries the cached_tokens count from JSON; a missing key leaves it null.
 */
package com.aallam.openai.api.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ResponseInputTokensDetails(
    @SerialName("cached_tokens") val cachedTokens: Int? = null,
)
