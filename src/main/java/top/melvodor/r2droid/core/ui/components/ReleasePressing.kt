package top.melvodor.r2droid.core.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Releases the pressing state after a short delay.
 */
internal suspend fun releasePressing(
    isPressing: MutableState<Boolean>
) {
    // Fixed 100 ms, independent of the caller-supplied hide delay.
    delay(100)
    isPressing.value = false
}
