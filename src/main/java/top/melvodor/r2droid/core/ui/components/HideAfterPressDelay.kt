package top.melvodor.r2droid.core.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Hides the scrollbar after [hideDelayMs], but only if no drag is in progress.
 */
internal suspend fun hideAfterPressDelay(
    hideDelayMs: Long,
    isDragging: MutableState<Boolean>,
    isVisible: MutableState<Boolean>
) {
    delay(hideDelayMs)
    // Checked after the wait, so a drag started meanwhile keeps the bar visible.
    if (!isDragging.value) {
        isVisible.value = false
    }
}
