package com.brinevia.openai.client

import com.brinevia.openai.api.chat.ChatCompletionChunk
import com.brinevia.openai.api.chat.ChatCompletionRequest
import com.brinevia.openai.api.model.Model
import com.brinevia.openai.api.model.ModelList
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class OpenAIHost(val baseUrl: String)

class OpenAIConfig(val token: String, val host: OpenAIHost)

/** An OpenAI-compatible API: `GET models` and streamed `POST chat/completions`. */
class OpenAI(private val config: OpenAIConfig) {
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    private fun open(path: String): HttpURLConnection =
        (URL(config.host.baseUrl + path).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 120000
            setRequestProperty("Authorization", "Bearer ${config.token}")
        }

    /** Fails with the server's status and body unless it answers 2xx. */
    private fun HttpURLConnection.checked(): HttpURLConnection {
        if (responseCode !in 200..299) {
            val body = errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            throw IOException("HTTP $responseCode: ${body.ifBlank { responseMessage }}")
        }
        return this
    }

    suspend fun models(): List<Model> = withContext(Dispatchers.IO) {
        val conn = open("models")
        val text = try { conn.checked().inputStream.bufferedReader().use { it.readText() } } finally { conn.disconnect() }
        json.decodeFromString<ModelList>(text).data
    }

    /** The reply's chunks as the server sends them (SSE `data:` lines up to `[DONE]`). */
    fun chatCompletions(request: ChatCompletionRequest): Flow<ChatCompletionChunk> = flow {
        val conn = open("chat/completions").apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "text/event-stream")
        }
        try {
            conn.outputStream.use { it.write(json.encodeToString(request).toByteArray()) }
            conn.checked().inputStream.bufferedReader().useLines { lines ->
                for (line in lines) {
                    val data = line.removePrefix("data:").trim()
                    if (!line.startsWith("data:") || data.isEmpty()) continue
                    if (data == "[DONE]") break
                    emit(json.decodeFromString<ChatCompletionChunk>(data))
                }
            }
        } finally {
            conn.disconnect()
        }
    }.flowOn(Dispatchers.IO)
}
