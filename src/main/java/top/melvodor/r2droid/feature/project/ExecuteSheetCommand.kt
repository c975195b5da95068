/*
 * Sends the sheet's current command to R2PipeManager, stores the resulting text, then clears the
 * executing flag.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.MutableState
import top.melvodor.r2droid.util.R2PipeManager

internal suspend fun executeSheetCommand(
    sheetCommand: MutableState<String>,
    sheetOutput: MutableState<String>,
    sheetExecuting: MutableState<Boolean>
) {
    val command = sheetCommand.value
    val output = R2PipeManager.execute(command)
    // A failed result is shown as its message prefixed with "Error: ".
    sheetOutput.value = output.fold(onSuccess = { it }, onFailure = { "Error: ${it.message}" })
    sheetExecuting.value = false
}
