package top.melvodor.r2droid.core.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Shows the scrollbar, waits, and hides it when no drag is active.
internal suspend fun showScrollbarThenHide(
	hideDelayMs: Long,
	isVisible: MutableState<Boolean>,
	isDragging: MutableState<Boolean>
) {
	isVisible.value = true
	delay(hideDelayMs)
	// A drag that starts during the delay keeps the scrollbar shown.
	if (!isDragging.value) {
		isVisible.value = false
	}
}
