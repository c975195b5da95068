package top.melvodor.r2droid.core.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Hides the scrollbar after drag end delay, unless a new drag starts.
internal suspend fun hideScrollbarAfterDragEnd(
	hideDelayMs: Long,
	isDragging: MutableState<Boolean>,
	isVisible: MutableState<Boolean>
) {
	delay(hideDelayMs)
	// Checked after the wait, so a drag begun meanwhile keeps it visible.
	if (!isDragging.value) {
		isVisible.value = false
	}
}
