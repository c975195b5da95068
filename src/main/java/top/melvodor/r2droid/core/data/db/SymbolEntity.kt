/*
 * Symbols get a generated id when inserted with 0, so many may share one address; name and
 * realname are indexed.
 */
package top.melvodor.r2droid.core.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "symbols", indices = [Index("name"), Index("realname")])
data class SymbolEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: String,
    val vAddr: Long,
    val pAddr: Long,
    val isImported: Boolean,
    val realname: String?
)
