/*
 * Turns a tap on the graph canvas into context-menu state for a node, or for one instruction row
 * inside it. The tap is mapped from screen pixels back into layout coordinates using the shared
 * pan offset and zoom, then tested against node rectangles in list order. Taps landing outside
 * every node leave all menu states unchanged.
 */
package top.melvodor.r2droid.feature.graph.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import top.melvodor.r2droid.core.data.model.GraphBlockInstruction
import top.melvodor.r2droid.core.data.model.GraphNode

/** Tap detection handler for the graph canvas. */
internal class GraphTapHandler(
    private val layoutNodes: List<LayoutNode>,
    private val structuredNodeLayout: Boolean,
    private val density: Density,
    private val offsetState: MutableState<Offset>,
    private val scaleState: MutableFloatState,
    private val menuInstrState: MutableState<GraphBlockInstruction?>,
    private val menuNodeState: MutableState<GraphNode?>,
    private val menuPositionState: MutableState<DpOffset>,
    private val menuVisibleState: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { tap ->
            val viewportCenter = Offset(
                size.width / 2f,
                size.height / 2f
            )
            val zoom = scaleState.floatValue
            // Undoes the centre-based pan and zoom: with an 800x600 viewport (centre 400,300),
            // offset (100,0) and zoom 2, a tap at (600,400) maps to layout point (50,50).
            val localTap = (tap - viewportCenter - offsetState.value) / zoom
            // The first node containing the tap wins
            for (layoutNode in layoutNodes) {
                if (layoutNode.rect.contains(localTap)) {
                    // Row hit-testing applies only to structured layouts, and only the first 40
                    // instructions have rows to test.
                    if (structuredNodeLayout && layoutNode.node.instructions.isNotEmpty()) {
                        val rows = layoutNode.node.instructions.take(40)
                        for ((instrIndex, instr) in rows.withIndex()) {
                            if (layoutNode.instrRect(instrIndex).contains(localTap)) {
                                menuInstrState.value = instr
                                menuNodeState.value = layoutNode.node
                                // The menu is anchored at the raw screen tap converted to dp, not
                                // at the layout point.
                                menuPositionState.value = with(density) { DpOffset(tap.x.toDp(), tap.y.toDp()) }
                                menuVisibleState.value = true
                                return@detectTapGestures
                            }
                        }
                    }
                    // A tap inside the node but not on a row, or any tap in a non-structured
                    // layout, opens the node-level menu with no instruction.
                    menuInstrState.value = null
                    menuNodeState.value = layoutNode.node
                    menuPositionState.value = with(density) { DpOffset(tap.x.toDp(), tap.y.toDp()) }
                    menuVisibleState.value = true
                    return@detectTapGestures
                }
            }
        }
    }
}
