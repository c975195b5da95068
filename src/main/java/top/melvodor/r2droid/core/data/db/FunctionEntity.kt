/*
 * One row of the functions table, keyed by its address, so a repeated address replaces the older
 * row.
 */
package top.melvodor.r2droid.core.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "functions", indices = [Index("name")])
data class FunctionEntity(
    @PrimaryKey val addr: Long,
    val name: String,
    val size: Long,
    val nbbs: Int,
    val signature: String
)
