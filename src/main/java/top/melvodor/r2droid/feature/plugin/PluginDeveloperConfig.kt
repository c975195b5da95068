/*
 * Serializable developer settings that default to disabled with no workspace directory.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

@Serializable
data class PluginDeveloperConfig(
    val enabled: Boolean = false,
    val workspaceDir: String? = null
)
