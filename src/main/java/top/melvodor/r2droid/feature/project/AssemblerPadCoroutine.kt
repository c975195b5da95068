/*
 * Runs the pad command on the current hex text and reports the outcome through onShowResult.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.melvodor.r2droid.util.R2PipeManager

/** Coroutine block: runs pad on hex. */
class AssemblerPadCoroutine(
    private val onShowResult: (String) -> Unit,
    private val hex: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // hex.value is read when the block runs, not when the object is built.
        val res = R2PipeManager.execute("pad " + hex.value)
        onShowResult(if (res.isFailure) "error" else res.getOrThrow())
    }
}
