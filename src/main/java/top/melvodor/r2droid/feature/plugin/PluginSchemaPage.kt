package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

/** A single page */
@Serializable
data class PluginSchemaPage(
    val widgets: List<PluginSchemaWidget> = emptyList(),
    val script: String? = null,
    val scroll: String? = "vertical",
    val spacing: Float = 12f,
    val align: String? = null
)
