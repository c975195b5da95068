/*
 * Room DAO that serves relocation rows as paged lists sorted by pAddr, and supports bulk insert
 * and clearing the whole table.
 */
package top.melvodor.r2droid.core.data.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RelocationDao {
    @Query("SELECT * FROM relocations ORDER BY pAddr ASC")
    fun getPagingSource(): PagingSource<Int, RelocationEntity>

    /**
     * Matches names containing the query; callers must escape % and _ with a backslash to match
     * them literally.
     */
    @Query("SELECT * FROM relocations WHERE name LIKE '%' || :query || '%' ESCAPE '\\' ORDER BY pAddr ASC")
    fun search(query: String): PagingSource<Int, RelocationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<RelocationEntity>)

    @Query("DELETE FROM relocations")
    suspend fun clearAll()
}
