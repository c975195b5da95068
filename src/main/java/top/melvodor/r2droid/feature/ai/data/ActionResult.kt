/*
 * Serializable record of one action's type, input text, output text and whether it succeeded.
 */
package top.melvodor.r2droid.feature.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class ActionResult(
    val type: ActionType,
    val input: String,
    val output: String,
    val success: Boolean
)
