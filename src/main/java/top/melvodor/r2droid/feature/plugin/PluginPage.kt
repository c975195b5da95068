/*
 * Serializable plugin page entry: only path is required, type defaults to "webview", and function
 * may be null.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

@Serializable
data class PluginPage(
	val type: String = "webview",
	val path: String,
	val function: String? = null,
)
