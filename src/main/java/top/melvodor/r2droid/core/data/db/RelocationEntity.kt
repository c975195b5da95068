/*
 * Room entity for one relocation row, storing its name, type, and virtual and physical addresses,
 * with an index on name.
 */
package top.melvodor.r2droid.core.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "relocations", indices = [Index("name")])
data class RelocationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: String,
    val vAddr: Long,
    val pAddr: Long
)
