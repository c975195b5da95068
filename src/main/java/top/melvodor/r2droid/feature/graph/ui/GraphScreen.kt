/*
 * Lays out a graph of blocks and draws it on a canvas the user can pan, zoom and tap. layoutGraph
 * places nodes in breadth-first layers from the roots and routes each edge through a lane below
 * its source layer. Edges that point back go round the left side. GraphCanvas computes the layout
 * once per graph, centres the target node, and draws edges under the node boxes inside one
 * transform. The pointer handlers update offset, scale and the menu state that the dropdown reads.
 */
package top.melvodor.r2droid.feature.graph.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.flow.StateFlow
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.GraphBlockInstruction
import top.melvodor.r2droid.core.data.model.GraphData
import top.melvodor.r2droid.core.data.model.GraphNode
import top.melvodor.r2droid.feature.project.GraphType
import top.melvodor.r2droid.ui.theme.LocalAppFont

private val graphTypes = listOf(
    GraphTypeEntry(GraphType.FUNCTION, R.string.graph_type_function),
    GraphTypeEntry(GraphType.CALL, R.string.graph_type_call),
    GraphTypeEntry(GraphType.XREF, R.string.graph_type_xref)
)

/**
 * A callable that selects its entry's type, usable wherever a plain () -> Unit is expected.
 */
internal class GraphTypeSelectAction(private val onSelect: (GraphType) -> Unit, private val entry: GraphTypeEntry) : () -> Unit {
    override fun invoke() = onSelect(entry.type)
}

@Composable
internal fun GraphTypeChipLabel(entry: GraphTypeEntry) = Text(stringResource(entry.labelRes))

/** Keeps some point of the graph at the viewport centre. */
internal fun clampOffset(bounds: Rect, viewportSizeState: MutableState<Size>, offset: Offset, scale: Float) = Offset(
    offset.x.coerceIn(-bounds.right * scale, -bounds.left * scale),
    offset.y.coerceIn(-bounds.bottom * scale, -bounds.top * scale)
)

/**
 * Assumed width of one character, used to size nodes from text length.
 */
private const val CHAR_W = 8.4f
/**
 * Horizontal space between the nodes of one layer.
 */
private const val GAP = 40f

/**
 * One row of text, such as "0x1000  mov eax, 1"; the same string is both measured and drawn.
 */
private fun rowText(i: GraphBlockInstruction) = "0x%x  %s".format(i.addr, i.disasm)

/** Nodes in layers from the roots down, edges routed through lanes between the layers (back edges round the left). */
internal fun layoutGraph(data: GraphData): GraphLayoutResult {
    val byAddr = data.nodes.associateBy { it.addr }
    val targets = data.nodes.flatMap { it.out }.toSet()
    val layer = LinkedHashMap<Long, Int>()
    // Roots are the nodes no edge enters, or the first node when every node is entered. All nodes
    // follow, so any node not yet reached starts its own search at layer 0.
    val roots = data.nodes.filter { it.addr !in targets }.ifEmpty { data.nodes.take(1) } + data.nodes
    for (root in roots) {
        // Skips nodes already layered, including those reached from an earlier root.
        if (root.addr in layer) continue
        layer[root.addr] = 0
        val queue = ArrayDeque(listOf(root))
        while (queue.isNotEmpty()) {
            val n = queue.removeFirst()
            // A node keeps the layer where it was first found; targets outside the graph are
            // ignored.
            for (t in n.out) if (t !in layer && t in byAddr) { layer[t] = layer[n.addr]!! + 1; queue.add(byAddr[t]!!) }
        }
    }
    // Groups nodes by layer in increasing order; within a layer they keep discovery order.
    val layers = layer.entries.groupBy({ it.value }, { byAddr[it.key]!! }).toSortedMap().values
    val placed = HashMap<Long, LayoutNode>()
    var y = 0f
    val lanes = HashMap<Int, TrackAllocator>()
    // Width is the longer of title and rows at CHAR_W per character plus 16, with a minimum of 80.
    // A 20-character longest line gives 16 + 168 = 184.
    layers.forEachIndexed { li, row ->
        val widths = row.map { n -> maxOf(80f, 16f + CHAR_W * maxOf(n.title.length, n.instructions.maxOfOrNull { rowText(it).length } ?: 0)) }
        // Starting at minus half the layer's total width centres the layer on x = 0.
        var x = -(widths.sum() + GAP * (row.size - 1)) / 2
        var h = 0f
        row.forEachIndexed { i, n ->
            val node = LayoutNode(n, x, y, widths[i], 32f + 22f * n.instructions.size + 6f, li)
            placed[n.addr] = node
            x += widths[i] + GAP
            h = maxOf(h, node.height)
        }
        // Lanes for this layer's edges start 12 below its tallest node.
        lanes[li] = TrackAllocator(y + h + 12f)
        // The next layer leaves a gap of 24 plus 12 per outgoing edge of this layer, so three
        // edges give 60.
        y += h + 24f + 12f * row.sumOf { it.out.size }
    }
    // Side lanes for backward edges start 20 left of the leftmost node.
    val side = TrackAllocator(placed.values.minOf { it.x } - 20f, -1f)
    val edges = placed.values.flatMap { src ->
        src.node.out.mapIndexedNotNull { i, t ->
            val dst = placed[t] ?: return@mapIndexedNotNull null
            // A two-way branch gives its first and second edges their own colours; every other
            // edge shares a third.
            val color = if (src.node.out.size == 2) (if (i == 0) Color(0xFF4CAF50) else Color(0xFFE57373)) else Color(0xFF64B5F6)
            // Exits spread 16 apart around the source centre, so two edges leave at -8 and +8.
            val start = Offset(src.centerX + (i * 2 - src.node.out.size + 1) * 8f, src.bottomY)
            // Each edge asks the source layer's allocator for a lane.
            val lane = lanes[src.layer]!!.allocate()
            // A downward edge drops to the lane, runs across to the target's centre and enters its
            // top.
            val points = if (dst.layer > src.layer) {
                listOf(start, Offset(start.x, lane), Offset(dst.centerX, lane), Offset(dst.centerX, dst.y))
            } else {
                // An edge to the same or an earlier layer runs left to a side lane, climbs to 8
                // above the target, then enters it from above.
                val sx = side.allocate()
                listOf(start, Offset(start.x, lane), Offset(sx, lane), Offset(sx, dst.y - 8f), Offset(dst.centerX, dst.y - 8f), Offset(dst.centerX, dst.y))
            }
            RoutedEdge(points, color)
        }
    }
    return GraphLayoutResult(data.nodes.mapNotNull { placed[it.addr] }, edges)
}

@Composable
fun GraphScreen(
    data: GraphData?,
    isLoading: Boolean,
    currentGraphType: GraphType,
    targetAddress: Long,
    scrollToAddressTrigger: StateFlow<Int>,
    onGraphTypeChange: (GraphType) -> Unit,
    onAddressClick: (Long) -> Unit,
    onNodeJump: (Long) -> Unit,
    onXrefsClick: (Long) -> Unit,
    onInstructionClick: (Long) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        val content = GraphItemContent(graphTypes, currentGraphType, onGraphTypeChange)
        LazyRow(Modifier.padding(horizontal = 8.dp)) {
            items(graphTypes.size, GraphItemKeyFunction({ (it as GraphTypeEntry).type }, graphTypes),
                GraphItemContentTypeFunction({ null }, graphTypes)) { with(content) { invoke(it) } }
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            when {
                // Loading comes before old data. An empty graph gets a message, so GraphCanvas
                // never sees zero nodes.
                isLoading -> CircularProgressIndicator()
                data == null || data.nodes.isEmpty() -> Text(stringResource(R.string.graph_no_data))
                else -> GraphCanvas(data, targetAddress, scrollToAddressTrigger, onAddressClick, onNodeJump, onXrefsClick, onInstructionClick)
            }
        }
    }
}

@Composable
private fun GraphCanvas(
    data: GraphData,
    targetAddress: Long,
    scrollToAddressTrigger: StateFlow<Int>,
    onAddressClick: (Long) -> Unit,
    onNodeJump: (Long) -> Unit,
    onXrefsClick: (Long) -> Unit,
    onInstructionClick: (Long) -> Unit,
) {
    val layout = remember(data) { layoutGraph(data) }
    // Bounding box of all nodes; reduce needs at least one node.
    val bounds = remember(layout) { layout.nodes.map { it.rect }.reduce { a, b -> Rect(minOf(a.left, b.left), minOf(a.top, b.top), maxOf(a.right, b.right), maxOf(a.bottom, b.bottom)) } }
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    val viewport = remember { mutableStateOf(Size.Zero) }
    val menuInstr = remember { mutableStateOf<GraphBlockInstruction?>(null) }
    val menuNode = remember { mutableStateOf<GraphNode?>(null) }
    val menuPos = remember { mutableStateOf(DpOffset.Zero) }
    val menuVisible = remember { mutableStateOf(false) }
    val trigger by scrollToAddressTrigger.collectAsState()
    // The node holding the target comes to the centre, its header there.
    LaunchedEffect(layout, targetAddress, trigger) {
        val n = layout.nodes.firstOrNull { n -> n.node.addr == targetAddress || n.node.instructions.any { it.addr == targetAddress } }
            ?: layout.nodes.first()
        // The offset is in screen units, so the layout point is multiplied by scale. The 16 is
        // half the 32 header.
        offset.value = Offset(-n.centerX, -(n.y + 16f)) * scale.floatValue
    }
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // 14 px converted to sp, so text matches layout units at scale 1 on any density.
    val style = TextStyle(color = Color(0xFFD4D4D4), fontSize = with(density) { 14f.toSp() }, fontFamily = LocalAppFont.current)
    // Titles and rows are laid out once per graph, not on every frame of a pan or zoom, and on one line wherever they are drawn.
    val texts = remember(layout, style) {
        layout.nodes.map { n -> measurer.measure(n.node.title, style) to n.node.instructions.map { measurer.measure(rowText(it), style) } }
    }
    // Both pointer handlers restart for a new layout and share the offset and scale states with
    // the drawing.
    Box(
        Modifier.fillMaxSize().clipToBounds().testTag("graph")
            .onSizeChanged { viewport.value = it.toSize() }
            .pointerInput(layout, GraphTransformHandler({}, scale, offset, bounds, viewport))
            .pointerInput(layout, GraphTapHandler(layout.nodes, layout.nodes.any { it.node.instructions.isNotEmpty() }, density,
                offset, scale, menuInstr, menuNode, menuPos, menuVisible))
    ) {
        Canvas(Modifier.fillMaxSize()) {
            withTransform({
                // The layout origin maps to the viewport centre plus the pan offset, and scaling
                // happens about that origin.
                translate(size.width / 2 + offset.value.x, size.height / 2 + offset.value.y)
                scale(scale.floatValue, scale.floatValue, Offset.Zero)
            }) {
                for (e in layout.edges) {
                    // Edges are drawn first so node boxes cover any crossings.
                    e.points.zipWithNext { a, b -> drawLine(e.color, a, b, 2f) }
                    val end = e.points.last()
                    // Two short strokes form an arrowhead pointing down into the target.
                    drawLine(e.color, end, end + Offset(-5f, -8f), 2f)
                    drawLine(e.color, end, end + Offset(5f, -8f), 2f)
                }
                layout.nodes.forEachIndexed { ni, n ->
                    drawRect(Color(0xFF252526), n.rect.topLeft, n.rect.size)
                    // The header band is 32 high, the same height the layout reserves.
                    drawRect(Color(0xFF37373D), n.rect.topLeft, Size(n.width, 32f))
                    drawRect(Color(0xFF858585), n.rect.topLeft, n.rect.size, style = Stroke(1.5f))
                    drawText(texts[ni].first, topLeft = Offset(n.x + 8f, n.y + 6f))
                    n.node.instructions.forEachIndexed { i, ins ->
                        val r = n.instrRect(i)
                        if (ins.addr == targetAddress) drawRect(Color(0xFF1A3A60), r.topLeft, r.size)
                        // Measured text is indexed in the same order as layout.nodes.
                        drawText(texts[ni].second[i], topLeft = Offset(r.left + 8f, r.top + 2f))
                    }
                }
            }
        }
        // The menu is anchored at the position the tap handler stored.
        Box(Modifier.offset(menuPos.value.x, menuPos.value.y)) {
            DropdownMenu(expanded = menuVisible.value, onDismissRequest = { menuVisible.value = false }) {
                val node = menuNode.value
                val instr = menuInstr.value
                // An instruction tap takes priority over its node; 0 is used only when neither is
                // set.
                val addr = instr?.addr ?: node?.addr ?: 0L
                @Composable
                fun Item(text: String, action: (Long) -> Unit) =
                    DropdownMenuItem(text = { Text(text) }, onClick = { menuVisible.value = false; action(addr) })
                // Instruction taps offer jump and detail, and node taps offer jumping to the node.
                // Xrefs are offered in both cases.
                if (instr != null) {
                    Item(stringResource(R.string.menu_jump_to, "0x%X".format(addr)), onAddressClick)
                    Item(stringResource(R.string.menu_instr_detail), onInstructionClick)
                } else if (node != null) {
                    Item(stringResource(R.string.graph_jump_node, node.title), onNodeJump)
                }
                Item(stringResource(R.string.menu_xrefs), onXrefsClick)
            }
        }
    }
}
