/*
 * Holds one node's placement and layer in the graph layout, with helpers for its bounds and
 * per-instruction hit rectangles.
 */
package top.melvodor.r2droid.feature.graph.ui

import androidx.compose.ui.geometry.Rect
import top.melvodor.r2droid.core.data.model.GraphNode

data class LayoutNode(
    val node: GraphNode,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val layer: Int
) {
    val rect: Rect get() = Rect(x, y, x + width, y + height)
    val centerX: Float get() = x + width / 2f
    val bottomY: Float get() = y + height

    // Rows start below a 32px header and are 22px tall each
    fun instrRect(index: Int): Rect {
        // Index 2 gives a row from y+76 to y+98.
        val top = y + 32f + index * 22f
        return Rect(x, top, x + width, top + 22f)
    }
}
