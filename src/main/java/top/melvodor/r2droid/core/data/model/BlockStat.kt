/*
 * Holds one block's offset, size, counts and permission string, as filled in by
 * BlockStatsData.fromJson.
 */
package top.melvodor.r2droid.core.data.model

data class BlockStat(
    val offset: Long, val size: Int, val flags: Int,
    val comments: Int, val symbols: Int, val strings: Int, val perm: String
)
