/*
 * Declares the Room queries for the strings table, paged by ascending address; StringDao_Impl
 * implements it.
 */
package top.melvodor.r2droid.core.data.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StringDao {
    @Query("SELECT * FROM strings ORDER BY vAddr ASC")
    fun getPagingSource(): PagingSource<Int, StringEntity>

    /**
     * Substring match: an empty query matches every row, and % or _ in the query still act as
     * wildcards.
     */
    @Query("SELECT * FROM strings WHERE string LIKE '%' || :query || '%' ORDER BY vAddr ASC")
    fun searchStrings(query: String): PagingSource<Int, StringEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<StringEntity>)

    @Query("DELETE FROM strings")
    suspend fun clearAll()
}
