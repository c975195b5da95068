/*
 * Serializable flags, both defaulting to true, for showing a plugin's enable toggle and enable
 * status.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

@Serializable
data class PluginUiOptions(
    val showEnableToggle: Boolean = true,
    val showEnableStatus: Boolean = true,
)
