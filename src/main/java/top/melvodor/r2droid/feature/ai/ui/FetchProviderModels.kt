/*
 * Asks an OpenAI-compatible endpoint for its model list and reports the outcome through Compose
 * state holders. Success writes the sorted model ids to fetchedModels, then sets either
 * showModelSelector or fetchError. Any exception goes to fetchError. isFetching is set false on
 * both paths.
 */
package top.melvodor.r2droid.feature.ai.ui

import androidx.compose.runtime.MutableState

import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.OpenAIConfig
import com.aallam.openai.client.OpenAIHost
import com.aallam.openai.client.RetryStrategy

suspend fun fetchProviderModels(
    apiKey: MutableState<String>,
    baseUrl: MutableState<String>,
    fetchedModels: MutableState<List<String>>,
    isFetching: MutableState<Boolean>,
    showModelSelector: MutableState<Boolean>,
    fetchError: MutableState<String?>
) {
    try {
        val trimmedKey = apiKey.value.trim()
        val trimmedUrl = baseUrl.value.trim().trimEnd('/')
        // With maxRetries = 0, a failed request throws at once instead of being retried.
        val openAIConfig = OpenAIConfig(
            token = trimmedKey,
            host = OpenAIHost(baseUrl = "${trimmedUrl}/"),
            retry = RetryStrategy(maxRetries = 0)
        )
        val client = OpenAI(openAIConfig)
        val models = client.models().map { it.id.id }.sorted()
        fetchedModels.value = models
        isFetching.value = false
        if (models.isNotEmpty()) {
            showModelSelector.value = true
        } else {
            fetchError.value = "empty"
        }
    } catch (e: Exception) {
        isFetching.value = false
        fetchError.value = e.message ?: "Unknown error"
    }
}
