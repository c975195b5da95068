/*
 * Room entity for the imports table: one row per import, keyed by a generated id and indexed by
 * name.
 */
package top.melvodor.r2droid.core.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "imports", indices = [Index("name")])
data class ImportEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val ordinal: Int,
    val type: String,
    val plt: Long
)
