/*
 * Implements RelocationDao over Room for the relocations table. Writes run in transactions:
 * insertAll replaces rows on key conflict, and clearAll empties the table. Both paged queries
 * order by pAddr and share one LimitOffsetPagingSource. That source maps each page to
 * RelocationEntity by column name and reloads when the relocations table changes.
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
public class RelocationDao_Impl(private val __db: RoomDatabase) : RelocationDao {
  private val __insertAdapterOfRelocationEntity = object : EntityInsertAdapter<RelocationEntity>() {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `relocations` (`id`,`name`,`type`,`vAddr`,`pAddr`) VALUES (nullif(?, 0),?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: RelocationEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.type)
      statement.bindLong(4, entity.vAddr)
      statement.bindLong(5, entity.pAddr)
    }
  }

  /**
   * The batch runs in one write transaction, so a failure leaves none of its rows inserted.
   */
  override suspend fun insertAll(items: List<RelocationEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRelocationEntity.insert(_connection, items)
  }

  override suspend fun clearAll() {
    // Clearing the table invalidates open paging sources over relocations, which then reload
    // empty.
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("DELETE FROM relocations").use { _stmt -> _stmt.step() }
    }
  }

  override fun getPagingSource(): PagingSource<Int, RelocationEntity> =
      pagingSource(RoomRawQuery("SELECT * FROM relocations ORDER BY pAddr ASC"))

  override fun search(query: String): PagingSource<Int, RelocationEntity> {
    // The Kotlin string's doubled backslash is a single backslash in SQL, set as the escape
    // character. The query a\_b therefore matches the literal text a_b, while a bare _ or % stays
    // a wildcard, and an empty query matches every row.
    val _sql = "SELECT * FROM relocations WHERE name LIKE '%' || ? || '%' ESCAPE '\\' ORDER BY pAddr ASC"
    return pagingSource(RoomRawQuery(_sql) { _stmt -> _stmt.bindText(1, query) })
  }

  private fun pagingSource(_rawQuery: RoomRawQuery): PagingSource<Int, RelocationEntity> = object :
      LimitOffsetPagingSource<RelocationEntity>(_rawQuery, __db, "relocations") {
    // Runs the page query with LIMIT and OFFSET applied, read-only and outside a transaction.
    override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<RelocationEntity> =
        performSuspending(__db, true, false) { _connection ->
      _connection.prepare(limitOffsetQuery.sql).use { _stmt ->
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        // Columns are looked up by name, so a missing column throws instead of reading the wrong
        // field.
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfVAddr = getColumnIndexOrThrow(_stmt, "vAddr")
        val _columnIndexOfPAddr = getColumnIndexOrThrow(_stmt, "pAddr")
        val _result = mutableListOf<RelocationEntity>()
        while (_stmt.step()) {
          _result.add(RelocationEntity(_stmt.getLong(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfType),
              _stmt.getLong(_columnIndexOfVAddr),
              _stmt.getLong(_columnIndexOfPAddr)))
        }
        _result
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
