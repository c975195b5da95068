/*
 * Fires a callback from vertical drag detection when a single drag step moves up sharply.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SwipeUpGestureHandler(
    private val onSwipeUpCommand: () -> Unit
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // Upward deltas are negative, so a -50f step fires and a -30f step does not. Each step
        // that qualifies fires again.
        scope.detectVerticalDragGestures(onVerticalDrag = { _, dragAmount ->
            if (dragAmount < -40f) onSwipeUpCommand()
        })
    }
}
