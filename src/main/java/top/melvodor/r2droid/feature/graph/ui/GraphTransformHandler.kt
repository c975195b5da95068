/*
 * Applies pinch-zoom and pan to the shared graph transform, keeping the point under the fingers
 * fixed while zooming and passing the result through clampOffset with the graph bounds.
 */
package top.melvodor.r2droid.feature.graph.ui

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pan/zoom gesture handler for the graph canvas. */
internal class GraphTransformHandler(
    private val onScaleChanged: (Float) -> Unit,
    private val scaleState: MutableFloatState,
    private val offsetState: MutableState<Offset>,
    private val graphBounds: Rect,
    private val viewportSizeState: MutableState<Size>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures(panZoomLock = false) { centroid, pan, zoom, _ ->
            val oldZoom = scaleState.floatValue
            // Zoom is held between 0.15 and 5; a gesture factor that would go past either end
            // stops at that limit.
            val newZoom = (oldZoom * zoom).coerceIn(0.15f, 5.0f)
            val viewportCenter = Offset(
                size.width / 2f,
                size.height / 2f
            )
            // Keep the point under the centroid fixed while zooming, then apply the pan
            val centroidFromCenter = centroid - viewportCenter
            // Example: centroid 100px right of centre, offset 0, zoom 1 to 2 gives offset -100, so
            // the layout point under the centroid is 100 both before and after.
            val rawOffset = centroidFromCenter - (centroidFromCenter - offsetState.value) * (newZoom / oldZoom) + pan
            scaleState.floatValue = newZoom
            onScaleChanged(newZoom)
            offsetState.value = clampOffset(graphBounds, viewportSizeState, rawOffset, newZoom)
        }
    }
}
