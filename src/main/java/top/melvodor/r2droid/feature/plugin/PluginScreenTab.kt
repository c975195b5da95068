/*
 * Serializable plugin tab; key, title and page have no defaults and must be supplied.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

@Serializable
data class PluginScreenTab(
    val target: String = "project",
    val key: String,
    val title: String,
    val page: PluginPage,
    val visibleWhen: String = "always",
)
