/*
 * Implements SymbolDao over Room. Writes run in a transaction on a writable connection via
 * performSuspending. Reads go through LimitOffsetPagingSource, which pages a raw SELECT of the
 * symbols table, reloads when that table changes and builds SymbolEntity rows in convertRows.
 * Unlike sections and strings, symbols are keyed by a generated id, so the same address can appear
 * in many rows.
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
public class SymbolDao_Impl(private val __db: RoomDatabase) : SymbolDao {
  private val __insertAdapterOfSymbolEntity = object : EntityInsertAdapter<SymbolEntity>() {
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid. Inserting the
    // same default-id symbols twice therefore adds duplicates, while an entity with id 7 replaces
    // row 7.
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `symbols` (`id`,`name`,`type`,`vAddr`,`pAddr`,`isImported`,`realname`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: SymbolEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.type)
      statement.bindLong(4, entity.vAddr)
      statement.bindLong(5, entity.pAddr)
      // Booleans are stored as 1 or 0; convertRows reads any nonzero value back as true.
      statement.bindLong(6, if (entity.isImported) 1L else 0L)
      val _tmpRealname: String? = entity.realname
      // A null realname is stored as SQL NULL and read back as null through isNull.
      if (_tmpRealname == null) statement.bindNull(7) else statement.bindText(7, _tmpRealname)
    }
  }

  override suspend fun insertAll(items: List<SymbolEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSymbolEntity.insert(_connection, items)
  }

  override suspend fun clearAll() {
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("DELETE FROM symbols").use { _stmt -> _stmt.step() }
    }
  }

  override fun getPagingSource(): PagingSource<Int, SymbolEntity> =
      pagingSource(RoomRawQuery("SELECT * FROM symbols ORDER BY vAddr ASC"))

  /**
   * Both placeholders get the same query, one for name and one for realname.
   */
  override fun search(query: String): PagingSource<Int, SymbolEntity> {
    val _sql = "SELECT * FROM symbols WHERE name LIKE '%' || ? || '%' OR realname LIKE '%' || ? || '%' ORDER BY vAddr ASC"
    return pagingSource(RoomRawQuery(_sql) { _stmt ->
      _stmt.bindText(1, query)
      _stmt.bindText(2, query)
    })
  }

  private fun pagingSource(_rawQuery: RoomRawQuery): PagingSource<Int, SymbolEntity> = object :
      LimitOffsetPagingSource<SymbolEntity>(_rawQuery, __db, "symbols") {
    override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<SymbolEntity> =
        performSuspending(__db, true, false) { _connection ->
      _connection.prepare(limitOffsetQuery.sql).use { _stmt ->
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        // Column indices come from the result set by name, so the column order of SELECT * does
        // not matter.
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfVAddr = getColumnIndexOrThrow(_stmt, "vAddr")
        val _columnIndexOfPAddr = getColumnIndexOrThrow(_stmt, "pAddr")
        val _columnIndexOfIsImported = getColumnIndexOrThrow(_stmt, "isImported")
        val _columnIndexOfRealname = getColumnIndexOrThrow(_stmt, "realname")
        val _result = mutableListOf<SymbolEntity>()
        while (_stmt.step()) {
          _result.add(SymbolEntity(_stmt.getLong(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfType),
              _stmt.getLong(_columnIndexOfVAddr),
              _stmt.getLong(_columnIndexOfPAddr),
              _stmt.getLong(_columnIndexOfIsImported) != 0L,
              if (_stmt.isNull(_columnIndexOfRealname)) null else _stmt.getText(_columnIndexOfRealname)))
        }
        _result
      }
    }
  }

  public companion object {
    /**
     * Empty: the Boolean is mapped inline as 0 or 1, so no converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
