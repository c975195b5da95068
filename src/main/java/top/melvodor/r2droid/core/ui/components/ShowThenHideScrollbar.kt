package top.melvodor.r2droid.core.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Shows the scrollbar, then hides it again after [hideDelayMs] unless a drag is in progress.
 */
internal suspend fun showThenHideScrollbar(
    hideDelayMs: Long,
    isVisible: MutableState<Boolean>,
    isDragging: MutableState<Boolean>
) {
    // Shown immediately; hiding waits for the delay so the bar stays up briefly.
    isVisible.value = true
    delay(hideDelayMs)
    // A drag begun during the wait keeps the bar visible.
    if (!isDragging.value) {
        isVisible.value = false
    }
}
