/*
 * Serializable plugin entry with optional script, page and terminal parts, each null by default.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

@Serializable
data class PluginEntry(
    val script: String? = null,
    val page: PluginPage? = null,
    val terminal: PluginTerminalEntry? = null
)
