/*
 * Turns a JSON object holding a "bins" array into a list of ArchInfo records, one per array
 * element, kept in array order.
 */
package top.melvodor.r2droid.core.data.model

import org.json.JSONObject

/** Architecture info */
data class ArchInfo(val arch: String, val bits: Int, val offset: Long, val size: Long, val machine: String) {
    companion object {
        fun parseList(json: JSONObject): List<ArchInfo> {
            // A missing or non-array "bins" key yields an empty list rather than an error.
            val bins = json.optJSONArray("bins") ?: return emptyList()
            val list = mutableListOf<ArchInfo>()
            for (i in 0 until bins.length()) {
                val b = bins.getJSONObject(i)
                list.add(ArchInfo(b.optString("arch"), b.optInt("bits"), b.optLong("offset"), b.optLong("size"), b.optString("machine")))
            }
            return list
        }
    }
}
