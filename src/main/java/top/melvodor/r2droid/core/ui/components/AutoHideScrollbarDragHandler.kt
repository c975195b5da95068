/*
 * Turns vertical drags on a scrollbar track into list jumps: the drag's y position, as a fraction
 * of the track height, picks an item index that is both scrolled to and reported to
 * onScrollToIndex. Drag start raises the dragging, pressing and visible flags. End or cancel
 * clears the first two and, unless alwaysShow, launches a delayed hide that rechecks isDragging so
 * a drag begun during the delay keeps the bar shown.
 */
package top.melvodor.r2droid.core.ui.components

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AutoHideScrollbarDragHandler(
    private val isDragging: MutableState<Boolean>,
    private val isPressing: MutableState<Boolean>,
    private val isVisible: MutableState<Boolean>,
    private val alwaysShow: Boolean,
    private val coroutineScope: CoroutineScope,
    private val hideDelayMs: Long,
    private val totalItems: Int,
    private val onScrollToIndex: (Int) -> Unit,
    private val listState: androidx.compose.foundation.lazy.LazyListState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
	                detectVerticalDragGestures(
	                    onDragStart = {
	                        isDragging.value = true
	                        isPressing.value = true
	                        isVisible.value = true
	                    },
	                    onDragEnd = {
	                        isDragging.value = false
	                        isPressing.value = false
	                        if (!alwaysShow) {
	                            // The drag callbacks cannot suspend, so the delayed hide runs as a
	                            // separate coroutine in the supplied scope.
	                            coroutineScope.launch {
	                                hideScrollbarAfterDragEnd(hideDelayMs, isDragging, isVisible)
	                            }
	                        }
	                    },
	                    onDragCancel = {
	                        isDragging.value = false
	                        isPressing.value = false
	                        if (!alwaysShow) {
	                            coroutineScope.launch {
	                                hideScrollbarAfterDragCancel(hideDelayMs, isDragging, isVisible)
	                            }
	                        }
	                    },
	                    onVerticalDrag = { change, _ ->
	                        val height = size.height
                        val progress = (change.position.y / height).coerceIn(0f, 1f)
                        val targetIndex = (totalItems * progress).toInt().coerceIn(0, maxOf(0, totalItems - 1))
                        
                        coroutineScope.launch {
                            // With 50 items and a touch at y = 300 on a 400-pixel track, progress
                            // is 0.75 and the index is 37. Touches beyond the track clamp to 0 or
                            // 49, and zero items gives index 0.
                            scrollListToItem(listState, targetIndex)
                        }
                        onScrollToIndex(targetIndex)
                    }
                )
            }
}
