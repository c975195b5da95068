/*
 * Handles taps on an address scrollbar. Each tap shows the bar, marks it pressed and maps the
 * touch height to an address, which goes to both onScrollToAddress and onDragComplete. It then
 * launches releasePressing on the shared pressing state. Unless alwaysShow is set, it also
 * launches hideAfterPressDelay with the delay, drag and visibility states. The MutableState
 * objects belong to the caller and are written here directly.
 */
package top.melvodor.r2droid.core.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Taps on the address scrollbar jump the view to the address under the touch point.
 */
internal class AutoHideAddressScrollbarTapHandler(
    private val viewStartAddress: Long,
    private val totalAddressRange: Long,
    private val onScrollToAddress: (Long) -> Unit,
    private val onDragComplete: (Long) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val alwaysShow: Boolean,
    private val isPressing: MutableState<Boolean>,
    private val isVisible: MutableState<Boolean>,
    private val hideDelayMs: Long,
    private val isDragging: MutableState<Boolean>
) : PointerInputEventHandler {
    /**
     * detectTapGestures loops over gestures until its coroutine is cancelled, so this block stays
     * suspended for as long as the pointer input is attached.
     */
    override suspend fun PointerInputScope.invoke() {
	                // The tap's y fraction, clamped to 0..1, scales totalAddressRange from
	                // viewStartAddress. With height 1000, a tap at y 250 and a range of 4096, the
	                // target is viewStartAddress + 1024.
	                detectTapGestures(
	                    onTap = { offset ->
	                        isPressing.value = true
	                        isVisible.value = true
	                        val height = size.height
	                        val progress = (offset.y / height).coerceIn(0f, 1f)
	                        val newAddress = (totalAddressRange * progress).toLong() + viewStartAddress
	                        onScrollToAddress(newAddress)
	                        onDragComplete(newAddress)
	                        coroutineScope.launch { releasePressing(isPressing) }
	                        if (!alwaysShow) {
	                            // With alwaysShow set, no hide job is started.
	                            coroutineScope.launch {
	                                // Each tap launches its own hide job; jobs from earlier taps
	                                // are not cancelled here.
	                                hideAfterPressDelay(hideDelayMs, isDragging, isVisible)
	                            }
	                        }
	                    }
	                )
            }
}
