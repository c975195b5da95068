/*
 * Stored by vAddr, so two sections at one virtual address keep only the last inserted; name is
 * indexed.
 */
package top.melvodor.r2droid.core.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "sections", indices = [Index("name")])
data class SectionEntity(
    @PrimaryKey val vAddr: Long,
    val name: String,
    val size: Long,
    val vSize: Long,
    val perm: String,
    val pAddr: Long
)
