/*
 * Room DAO that pages section rows sorted by vaddr, filters them by name substring, and
 * bulk-inserts or clears the table.
 */
package top.melvodor.r2droid.core.data.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SectionDao {
    @Query("SELECT * FROM sections ORDER BY vaddr ASC")
    fun getPagingSource(): PagingSource<Int, SectionEntity>

    /**
     * The query text is still a LIKE pattern: an unescaped % or _ acts as a wildcard unless
     * prefixed by a backslash.
     */
    @Query("SELECT * FROM sections WHERE name LIKE '%' || :query || '%' ESCAPE '\\' ORDER BY vaddr ASC")
    fun search(query: String): PagingSource<Int, SectionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<SectionEntity>)

    @Query("DELETE FROM sections")
    suspend fun clearAll()
}
