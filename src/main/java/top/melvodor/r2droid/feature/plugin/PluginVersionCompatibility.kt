/*
 * Pairs a nullable minimum version and a current version with a compatible flag.
 */
package top.melvodor.r2droid.feature.plugin

data class PluginVersionCompatibility(
    val minVersion: String?,
    val currentVersion: String,
    val compatible: Boolean,
)
