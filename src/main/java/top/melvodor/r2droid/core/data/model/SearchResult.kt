/*
 * Parses r2 search output into uniform hits.
 */
package top.melvodor.r2droid.core.data.model

import org.json.JSONArray

/** One hit of an r2 search: its address, r2's hit type and the matched data (or the referring opcode). */
data class SearchResult(val offset: Long, val type: String, val data: String) {
    companion object {
        /** Reads `/j`, `/xj`, `/aj` hits ({offset,type,data}) and `/rj` references ({from,type,opcode}). */
        fun listFromJson(json: String): List<SearchResult> {
            val arr = JSONArray(json)
            return (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                // Field fallbacks merge the two shapes: offset reads from when absent, and data
                // reads opcode. A hit missing both gets 0 or an empty string.
                SearchResult(o.optLong("offset", o.optLong("from")), o.optString("type"), o.optString("data", o.optString("opcode")))
            }
        }
    }
}
