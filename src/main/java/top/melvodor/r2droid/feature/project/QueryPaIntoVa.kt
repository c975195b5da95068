/*
 * Runs ?P on the paInput text through R2PipeManager and puts the trimmed answer into vaInput.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.MutableState
import top.melvodor.r2droid.util.R2PipeManager

/** ?P PADDR → VA */
suspend fun queryPaIntoVa(paInput: MutableState<String>, vaInput: MutableState<String>) {
        val r = R2PipeManager.execute("?P ${paInput.value}")
        // If the call yields no value, vaInput gets the literal text "error".
        vaInput.value = r.getOrNull()?.trim() ?: "error"
}
