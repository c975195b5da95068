/*
 * Turns vertical drags on a scrollbar track into addresses and keeps the shared Compose state
 * flags in step. Drag start marks the bar as dragging, pressing and visible, and each move maps
 * the touch height to an address that is stored and scrolled to. End and cancel clear the flags
 * and thumb ratio, but only end reports the last address. Unless alwaysShow is set, both then
 * schedule a delayed hide.
 */
package top.melvodor.r2droid.core.ui.components

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ScrollbarDragHandler(
    private val isDragging: MutableState<Boolean>,
    private val isPressing: MutableState<Boolean>,
    private val isVisible: MutableState<Boolean>,
    private val onDragComplete: (Long) -> Unit,
    private val alwaysShow: Boolean,
    private val coroutineScope: CoroutineScope,
    private val dragThumbRatio: MutableState<Float?>,
    private val lastDragAddress: MutableState<Long>,
    private val hideDelayMs: Long,
    private val viewStartAddress: Long,
    private val totalAddressRange: Long,
    private val onScrollToAddress: (Long) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each move takes y over track height, clamped to 0..1; e.g. y 150 on a 300 px track gives
        // 0.5, so start 0x1000 with range 0x2000 targets 0x2000.
        detectVerticalDragGestures(
            onDragStart = {
                isDragging.value = true
                isPressing.value = true
                isVisible.value = true
            },
            onDragEnd = {
                isDragging.value = false
                isPressing.value = false
                dragThumbRatio.value = null
                // Report the last dragged address
                val target = lastDragAddress.value
                onDragComplete(target)
                if (!alwaysShow) {
                    // The hide runs on the outer scope so it outlives this gesture; isDragging is
                    // read again after the delay so a drag begun meanwhile keeps the bar shown.
                    coroutineScope.launch {
                        delay(hideDelayMs)
                        if (!isDragging.value) {
                            isVisible.value = false
                        }
                    }
                }
            },
            onDragCancel = {
                isDragging.value = false
                isPressing.value = false
                dragThumbRatio.value = null
                if (!alwaysShow) {
                    // A cancel does not call onDragComplete, so lastDragAddress keeps its value
                    // without being reported.
                    coroutineScope.launch {
                        delay(hideDelayMs)
                        if (!isDragging.value) {
                            isVisible.value = false
                        }
                    }
                }
            },
            onVerticalDrag = { change, _ ->
                val fraction = (change.position.y / size.height).coerceIn(0f, 1f)
                dragThumbRatio.value = fraction
                val target = viewStartAddress + (fraction * totalAddressRange).toLong()
                lastDragAddress.value = target
                onScrollToAddress(target)
            }
        )
    }
}
