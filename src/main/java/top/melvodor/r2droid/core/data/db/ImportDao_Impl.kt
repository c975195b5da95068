/*
 * Implements ImportDao over Room for the imports table. insertAll and clearAll run in write
 * transactions. Both queries order by ordinal and feed one LimitOffsetPagingSource, which maps
 * each page to ImportEntity by column name and reloads when the imports table changes.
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
public class ImportDao_Impl(private val __db: RoomDatabase) : ImportDao {
  private val __insertAdapterOfImportEntity = object : EntityInsertAdapter<ImportEntity>() {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `imports` (`id`,`name`,`ordinal`,`type`,`plt`) VALUES (nullif(?, 0),?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ImportEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      // ordinal is widened to a 64-bit column value here and narrowed back with toInt when read.
      statement.bindLong(3, entity.ordinal.toLong())
      statement.bindText(4, entity.type)
      statement.bindLong(5, entity.plt)
    }
  }

  /**
   * All items share one transaction, so a failing row rolls back the whole batch.
   */
  override suspend fun insertAll(items: List<ImportEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfImportEntity.insert(_connection, items)
  }

  override suspend fun clearAll() {
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("DELETE FROM imports").use { _stmt -> _stmt.step() }
    }
  }

  override fun getPagingSource(): PagingSource<Int, ImportEntity> =
      pagingSource(RoomRawQuery("SELECT * FROM imports ORDER BY ordinal ASC"))

  override fun search(query: String): PagingSource<Int, ImportEntity> {
    // No ESCAPE clause is set, so % and _ in the query are wildcards; an empty query matches all
    // rows.
    val _sql = "SELECT * FROM imports WHERE name LIKE '%' || ? || '%' ORDER BY ordinal ASC"
    return pagingSource(RoomRawQuery(_sql) { _stmt -> _stmt.bindText(1, query) })
  }

  private fun pagingSource(_rawQuery: RoomRawQuery): PagingSource<Int, ImportEntity> = object :
      LimitOffsetPagingSource<ImportEntity>(_rawQuery, __db, "imports") {
    override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<ImportEntity> =
        performSuspending(__db, true, false) { _connection ->
      _connection.prepare(limitOffsetQuery.sql).use { _stmt ->
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        // Columns are looked up by name, so a missing column throws rather than shifting fields.
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrdinal = getColumnIndexOrThrow(_stmt, "ordinal")
        val _columnIndexOfType = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPlt = getColumnIndexOrThrow(_stmt, "plt")
        val _result = mutableListOf<ImportEntity>()
        while (_stmt.step()) {
          _result.add(ImportEntity(_stmt.getLong(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getLong(_columnIndexOfOrdinal).toInt(),
              _stmt.getText(_columnIndexOfType),
              _stmt.getLong(_columnIndexOfPlt)))
        }
        _result
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
