/*
 * One row per found string, keyed by virtual address; the string column is indexed.
 */
package top.melvodor.r2droid.core.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "strings", indices = [Index("string")])
data class StringEntity(
    @PrimaryKey val vAddr: Long,
    val string: String,
    val type: String,
    val section: String
)
