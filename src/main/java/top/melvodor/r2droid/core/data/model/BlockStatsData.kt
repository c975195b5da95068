/*
 * Builds a BlockStatsData from a JSON object. The range bounds and block size come from top-level
 * keys, and each element of the "blocks" array becomes one BlockStat, kept in order.
 */
package top.melvodor.r2droid.core.data.model

import org.json.JSONObject

data class BlockStatsData(
    val from: Long,
    val to: Long,
    val blocksize: Int,
    val blocks: List<BlockStat>
) {
    companion object {
        fun fromJson(json: JSONObject): BlockStatsData {
            val blocksArray = json.optJSONArray("blocks")
            val blocks = mutableListOf<BlockStat>()
            // Without a "blocks" array, the result still carries from, to and blocksize, with an
            // empty block list.
            if (blocksArray != null) {
                for (i in 0 until blocksArray.length()) {
                    val b = blocksArray.getJSONObject(i)
                    blocks.add(BlockStat(
                        offset = b.optLong("offset"),
                        size = b.optInt("size"),
                        flags = b.optInt("flags", 0),
                        comments = b.optInt("comments", 0),
                        symbols = b.optInt("symbols", 0),
                        strings = b.optInt("strings", 0),
                        perm = b.optString("perm", "")
                    ))
                }
            }
            return BlockStatsData(
                from = json.optLong("from"),
                to = json.optLong("to"),
                blocksize = json.optInt("blocksize"),
                blocks = blocks
            )
        }
    }
}
