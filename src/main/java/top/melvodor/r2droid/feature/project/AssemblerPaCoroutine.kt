/*
 * Runs the pa command on the current asm text and reports the outcome through onShowResult.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.melvodor.r2droid.util.R2PipeManager

/** Coroutine block: pa assemble asm. */
class AssemblerPaCoroutine(
    private val onShowResult: (String) -> Unit,
    private val asm: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val res = R2PipeManager.execute("pa " + asm.value)
        // A failed Result becomes the literal "error", so getOrThrow only runs on success.
        onShowResult(if (res.isFailure) "error" else res.getOrThrow())
    }
}
