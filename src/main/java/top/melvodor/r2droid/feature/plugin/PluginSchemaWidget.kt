package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

/**
 * Schema-based widget definition for declarative plugin panels.
 */
@Serializable
data class PluginSchemaWidget(
    val type: String,
    val text: String? = null,
    val action: String? = null,
    val command: String? = null,
    val script: String? = null,
    val children: List<PluginSchemaWidget> = emptyList(),
    // Layout container fields
    val width: String? = null,
    val height: String? = null,
    val align: String? = null,
    val scroll: String? = null,
    val spacing: Float = 8f,      // gap between children
    // HTTP request fields
    val url: String? = null,      // HTTP request URL
    val body: String? = null,     // HTTP request body
    val headers: String? = null,  // HTTP headers
    val path: String? = null,
    val method: String? = null,     // HTTP method
    val sessionId: String? = null,
    val timeoutMs: Long = 30_000L,
    val maxLines: Int = 200,
    val function: String? = null
)
