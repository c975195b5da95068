/*
 * Serializable plugin project action in which every field but key may be omitted, and an omitted
 * visibleTabs becomes a single "*".
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

@Serializable
data class PluginProjectAction(
	val key: String,
	val title: String = "",
	val icon: String = "settings",
	val function: String? = null,
	val script: String? = null,
	val visibleTabs: List<String> = listOf("*")
)
