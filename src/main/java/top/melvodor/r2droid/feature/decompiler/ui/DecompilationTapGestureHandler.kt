package top.melvodor.r2droid.feature.decompiler.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.TextLayoutResult

import top.melvodor.r2droid.core.data.model.DecompilationData

internal class DecompilationTapGestureHandler(
    private val data: DecompilationData,
    private val cursorAddress: Long,
    private val onJumpAndDecompile: (Long) -> Unit,
    private val onAddressClick: (Long) -> Unit,
    private val textLayoutResult: MutableState<TextLayoutResult?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { pos ->
            val layout = textLayoutResult.value ?: return@detectTapGestures
            // Taps below the text are dropped, since getOffsetForPosition would snap them to the
            // last line.
            if (pos.y > layout.size.height) return@detectTapGestures
            val offset = layout.getOffsetForPosition(pos)
            // Both ends are inclusive, so an offset on a shared boundary matches the earlier
            // annotation.
            val annotation = data.annotations.find { it.start <= offset && it.end >= offset }
            // A zero offset counts as no address, so the tap does nothing.
            val targetAddress = annotation?.offset?.takeIf { it != 0L }
            if (targetAddress != null) {
                if (targetAddress == cursorAddress) onJumpAndDecompile(targetAddress) else onAddressClick(targetAddress)
            }
        }
    }
}
