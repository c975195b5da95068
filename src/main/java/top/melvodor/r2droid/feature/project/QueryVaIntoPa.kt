/*
 * Runs ?p on the vaInput text through R2PipeManager and puts the trimmed answer into paInput.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.MutableState
import top.melvodor.r2droid.util.R2PipeManager

/** ?p VADDR → PA */
suspend fun queryVaIntoPa(paInput: MutableState<String>, vaInput: MutableState<String>) {
        val r = R2PipeManager.execute("?p ${vaInput.value}")
        // If the call yields no value, paInput gets the literal text "error".
        paInput.value = r.getOrNull()?.trim() ?: "error"
}
