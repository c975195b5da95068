/*
 * Implements StringDao over Room. Inserts and deletes run in a write transaction through
 * performSuspending. Both listings become LimitOffsetPagingSource pages of the strings table,
 * which are read on a read-only connection and rebuilt into StringEntity objects in convertRows.
 * Because the source watches the strings table, insertAll or clearAll invalidates any open pager.
 */
package top.melvodor.r2droid.core.data.db

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StringDao_Impl(private val __db: RoomDatabase) : StringDao {
  /**
   * OR REPLACE on the vAddr key: a second string at the same address replaces the first.
   */
  private val __insertAdapterOfStringEntity = object : EntityInsertAdapter<StringEntity>() {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `strings` (`vAddr`,`string`,`type`,`section`) VALUES (?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: StringEntity) {
      statement.bindLong(1, entity.vAddr)
      statement.bindText(2, entity.string)
      statement.bindText(3, entity.type)
      statement.bindText(4, entity.section)
    }
  }

  override suspend fun insertAll(items: List<StringEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStringEntity.insert(_connection, items)
  }

  /**
   * Deletes the rows inside a write transaction; the table itself stays for later inserts.
   */
  override suspend fun clearAll() {
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("DELETE FROM strings").use { _stmt -> _stmt.step() }
    }
  }

  override fun getPagingSource(): PagingSource<Int, StringEntity> =
      pagingSource(RoomRawQuery("SELECT * FROM strings ORDER BY vAddr ASC"))

  /**
   * The query is bound to the single placeholder. With no ESCAPE clause, % and _ in it stay
   * wildcards.
   */
  override fun searchStrings(query: String): PagingSource<Int, StringEntity> {
    val _sql = "SELECT * FROM strings WHERE string LIKE '%' || ? || '%' ORDER BY vAddr ASC"
    return pagingSource(RoomRawQuery(_sql) { _stmt -> _stmt.bindText(1, query) })
  }

  private fun pagingSource(_rawQuery: RoomRawQuery): PagingSource<Int, StringEntity> = object :
      LimitOffsetPagingSource<StringEntity>(_rawQuery, __db, "strings") {
    override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<StringEntity> =
        performSuspending(__db, true, false) { _connection ->
      _connection.prepare(limitOffsetQuery.sql).use { _stmt ->
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        // Columns are resolved by name once. Each step() that returns true then yields one row,
        // until the page ends.
        val _columnIndexOfVAddr = getColumnIndexOrThrow(_stmt, "vAddr")
        val _columnIndexOfString = getColumnIndexOrThrow(_stmt, "string")
        val _columnIndexOfType = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSection = getColumnIndexOrThrow(_stmt, "section")
        val _result = mutableListOf<StringEntity>()
        while (_stmt.step()) {
          _result.add(StringEntity(_stmt.getLong(_columnIndexOfVAddr),
              _stmt.getText(_columnIndexOfString),
              _stmt.getText(_columnIndexOfType),
              _stmt.getText(_columnIndexOfSection)))
        }
        _result
      }
    }
  }

  public companion object {
    /**
     * No converters: every field is a String or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
