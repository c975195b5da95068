/*
 * Serializable plugin terminal command; the title is optional and defaults to null.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

@Serializable
data class PluginTerminalEntry(
    val command: String,
    val title: String? = null,
)
