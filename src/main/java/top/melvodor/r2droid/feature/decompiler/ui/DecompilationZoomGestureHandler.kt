package top.melvodor.r2droid.feature.decompiler.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import top.melvodor.r2droid.feature.project.ProjectViewModel

internal class DecompilationZoomGestureHandler(
    private val scrollState: ScrollState,
    private val viewModel: ProjectViewModel,
    private val scale: MutableFloatState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            var previousDistance = 0f
            var tracking = false
            while (true) {
                // The Initial pass lets the pinch see events before child handlers such as
                // scrolling consume them.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val pressed = event.changes.filter { it.pressed }
                if (pressed.size >= 2) {
                    val first = pressed[0].position
                    val second = pressed[1].position
                    val distance = (first - second).getDistance()
                    // The first two-finger event only seeds previousDistance, and near-zero
                    // distances are skipped so the ratio cannot blow up.
                    if (tracking && previousDistance > 1f) {
                        val focus = Offset((first.x + second.x) / 2f, (first.y + second.y) / 2f)
                        val previousScale = scale.floatValue
                        // Example: scale 1.0 with distance growing from 100 to 150 px gives 1.5,
                        // and results are clamped to 0.5..3.0.
                        val nextScale = (previousScale * distance / previousDistance).coerceIn(0.5f, 3.0f)
                        if (nextScale != previousScale) {
                            // Keep the pinch focus anchored while the content scales
                            val focusInContent = scrollState.value + focus.y
                            val factor = nextScale / previousScale
                            // Example: scroll 200 and focus y 100 put the focus at content 300,
                            // and a factor of 1.5 moves it to 450, so the view scrolls by 150.
                            scrollState.dispatchRawDelta(focusInContent * (factor - 1f))
                            scale.floatValue = nextScale
                        }
                    }
                    event.changes.forEach { it.consume() }
                    previousDistance = distance
                    tracking = true
                } else if (tracking) {
                    event.changes.forEach { it.consume() }
                    // With one finger left, its events are still consumed so they do not scroll,
                    // and the reset makes a returning second finger start a fresh ratio.
                    previousDistance = 0f
                }
                if (event.changes.none { it.pressed }) break
            }
            // The scale is saved once per gesture that pinched, not on every move.
            if (tracking) {
                viewModel.updateDecompilerZoomScale(scale.floatValue)
            }
        }
    }
}
