/*
 * Parses r2's section list into Section values, mapping r2's lowercase keys.
 */
package top.melvodor.r2droid.core.data.model

import org.json.JSONArray

/** One section of the opened binary, as r2's `iSj` gives it. */
data class Section(
    val name: String,
    val size: Long,
    val vSize: Long,
    val perm: String,
    val vAddr: Long,
    val pAddr: Long
) {
    companion object {
        fun listFromJson(json: String): List<Section> {
            val arr = JSONArray(json)
            return (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                // Absent keys become 0 or empty. Text that is not a JSON array makes JSONArray
                // throw JSONException.
                Section(
                    o.optString("name"), o.optLong("size"), o.optLong("vsize"),
                    o.optString("perm"), o.optLong("vaddr"), o.optLong("paddr")
                )
            }
        }
    }
}
