/*
 * Declares the Room queries for symbols: a paged full list by address, a paged substring search, a
 * bulk insert and a full delete.
 */
package top.melvodor.r2droid.core.data.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SymbolDao {
    @Query("SELECT * FROM symbols ORDER BY vAddr ASC")
    fun getPagingSource(): PagingSource<Int, SymbolEntity>

    /**
     * A row with a null realname still matches through name, as the LIKE on null yields null
     * within the OR.
     */
    @Query("SELECT * FROM symbols WHERE name LIKE '%' || :query || '%' OR realname LIKE '%' || :query || '%' ORDER BY vAddr ASC")
    fun search(query: String): PagingSource<Int, SymbolEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<SymbolEntity>)

    @Query("DELETE FROM symbols")
    suspend fun clearAll()
}
