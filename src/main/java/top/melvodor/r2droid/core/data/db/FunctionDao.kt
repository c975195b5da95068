/*
 * Reads and writes the functions table: a bulk insert replaces rows that share an addr, clearAll
 * empties the table, and both queries page rows in addr order, with search matching substrings of
 * name.
 */
package top.melvodor.r2droid.core.data.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FunctionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<FunctionEntity>)

    @Query("DELETE FROM functions")
    suspend fun clearAll()

    @Query("SELECT * FROM functions ORDER BY addr")
    fun getPagingSource(): PagingSource<Int, FunctionEntity>

    @Query("SELECT * FROM functions WHERE name LIKE '%' || :query || '%' ORDER BY addr")
    fun search(query: String): PagingSource<Int, FunctionEntity>
}
