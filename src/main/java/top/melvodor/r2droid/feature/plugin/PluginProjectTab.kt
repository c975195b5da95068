/*
 * Holds a tab's key, title and PluginPage in a serializable form.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

/**
 * When this is decoded, a missing visibleWhen field takes the default "always".
 */
@Serializable
data class PluginProjectTab(
    val key: String,
    val title: String,
    val page: PluginPage,
    val visibleWhen: String = "always"
)
