package top.melvodor.r2droid.core.data.db

import androidx.room.Entity

/**
 * Only plt is the key, so imports sharing a plt address collide.
 */
@Entity(tableName = "imports", primaryKeys = ["plt"])
data class ImportEntity(
    val id: Long = 0,
    val name: String,
    val ordinal: Int,
    val type: String,
    val plt: Long
)
