/*
 * Serializable plugin index holding a schema version, optional generatedAt string and plugin
 * entries.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to their defaults: version 1, null generatedAt, no plugins.
 */
@Serializable
data class PluginIndex(
    val schemaVersion: Int = 1,
    val generatedAt: String? = null,
    val plugins: List<PluginIndexEntry> = emptyList()
)
