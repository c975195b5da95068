/*
 * Room DAO for the imports table: paged reads ordered by ordinal, a substring search on name, a
 * bulk insert that replaces rows on key conflict, and a full clear.
 */
package top.melvodor.r2droid.core.data.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ImportDao {
    @Query("SELECT * FROM imports ORDER BY ordinal ASC")
    fun getPagingSource(): PagingSource<Int, ImportEntity>

    /**
     * An empty query matches every import, since the pattern becomes '%%'.
     */
    @Query("SELECT * FROM imports WHERE name LIKE '%' || :query || '%' ORDER BY ordinal ASC")
    fun search(query: String): PagingSource<Int, ImportEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<ImportEntity>)

    @Query("DELETE FROM imports")
    suspend fun clearAll()
}
