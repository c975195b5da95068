package top.melvodor.r2droid.core.data.db

import androidx.room.Entity

/**
 * A relocation is identified by name, type and vAddr together; id plays no part.
 */
@Entity(tableName = "relocations", primaryKeys = ["name", "type", "vAddr"])
data class RelocationEntity(
    val id: Long = 0,
    val name: String,
    val type: String,
    val vAddr: Long,
    val pAddr: Long
)
