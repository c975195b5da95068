/*
 * Turns r2's graph JSON into nodes keyed by address, with every edge given as a target node's
 * address. GraphData.fromJson tells the formats apart by shape. An object is a generic graph, and
 * an array whose first element has blocks is a function's block graph. Any other array is a call
 * graph.
 */
package top.melvodor.r2droid.core.data.model

import org.json.JSONArray
import org.json.JSONObject

data class GraphBlockInstruction(val addr: Long, val disasm: String)

/** A block or function; [out] are the addresses of the nodes its edges go to (jump first, then fail). */
data class GraphNode(
    val addr: Long,
    val title: String,
    val instructions: List<GraphBlockInstruction>,
    val out: List<Long>
)

data class GraphData(val nodes: List<GraphNode>) {
    companion object {
        /** r2's `agfj` (blocks), `agcj` (functions and their callees' names) or generic (`nodes`) graph JSON. */
        fun fromJson(text: String): GraphData {
            val t = text.trim()
            if (t.startsWith("{")) {
                val nodes = JSONObject(t).optJSONArray("nodes") ?: JSONArray()
                // Generic nodes link by id, so ids are mapped to offsets first. An out id with no
                // node is dropped, and duplicate ids keep the last offset.
                val ids = (0 until nodes.length()).associate { nodes.getJSONObject(it).let { n -> n.optLong("id") to n.optLong("offset") } }
                return GraphData((0 until nodes.length()).map { i ->
                    val n = nodes.getJSONObject(i)
                    val out = n.optJSONArray("out_nodes") ?: JSONArray()
                    GraphNode(n.optLong("offset"), n.optString("title"), emptyList(),
                        (0 until out.length()).mapNotNull { ids[out.getLong(it)] })
                })
            }
            // Blank input parses as an empty array and gives no nodes.
            val fns = JSONArray(t.ifEmpty { "[]" })
            val list = (0 until fns.length()).map { fns.getJSONObject(it) }
            // Only the first function's blocks are drawn.
            val blocks = list.firstOrNull()?.optJSONArray("blocks")
            if (blocks != null) return GraphData((0 until blocks.length()).map { i ->
                val b = blocks.getJSONObject(i)
                val ops = b.optJSONArray("ops") ?: JSONArray()
                val addr = b.optLong("addr", b.optLong("offset"))
                // The first block carries the function's name, and the others are titled by hex
                // address: 4198400 gives 0x401000.
                GraphNode(addr, if (i == 0) list[0].optString("name") else "0x%x".format(addr),
                    (0 until ops.length()).map { ops.getJSONObject(it).let { o -> GraphBlockInstruction(o.optLong("addr", o.optLong("offset")), o.optString("disasm")) } },
                    listOf("jump", "fail").filter { b.has(it) }.map { b.getLong(it) })
            })
            // Call edges name their callees. Names not among the listed functions are dropped, and
            // a repeated name keeps its last address.
            val byName = list.associate { it.optString("name") to it.optLong("addr", it.optLong("offset")) }
            return GraphData(list.map { f ->
                val imports = f.optJSONArray("imports") ?: JSONArray()
                GraphNode(f.optLong("addr", f.optLong("offset")), f.optString("name"), emptyList(),
                    (0 until imports.length()).mapNotNull { byName[imports.getString(it)] })
            })
        }
    }
}
