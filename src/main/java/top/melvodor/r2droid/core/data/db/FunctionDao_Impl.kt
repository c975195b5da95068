/*
 * Implements FunctionDao over Room for the functions table. Inserts go through a shared insert
 * adapter inside a write transaction, and clearAll deletes every row. Both paged queries use one
 * LimitOffsetPagingSource, whose convertRows maps each page of rows to FunctionEntity by column
 * name. The paging sources watch the functions table, so an insert or clear invalidates any open
 * list and it reloads.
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
public class FunctionDao_Impl(private val __db: RoomDatabase) : FunctionDao {
  private val __insertAdapterOfFunctionEntity = object : EntityInsertAdapter<FunctionEntity>() {
    // Rows are keyed by addr, so inserting a function at an address already stored, say two rows
    // for 4096, leaves one row holding the later values.
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `functions` (`addr`,`name`,`size`,`nbbs`,`signature`) VALUES (?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: FunctionEntity) {
      statement.bindLong(1, entity.addr)
      statement.bindText(2, entity.name)
      statement.bindLong(3, entity.size)
      // nbbs is widened to a 64-bit column value here and narrowed back with toInt when read.
      statement.bindLong(4, entity.nbbs.toLong())
      statement.bindText(5, entity.signature)
    }
  }

  /**
   * The whole list goes in within one write transaction, so a failure part-way leaves none of it
   * inserted.
   */
  override suspend fun insertAll(items: List<FunctionEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFunctionEntity.insert(_connection, items)
  }

  override suspend fun clearAll() {
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("DELETE FROM functions").use { _stmt -> _stmt.step() }
    }
  }

  override fun getPagingSource(): PagingSource<Int, FunctionEntity> =
      pagingSource(RoomRawQuery("SELECT * FROM functions ORDER BY addr"))

  override fun search(query: String): PagingSource<Int, FunctionEntity> {
    // Substring match: an empty query yields '%%' and returns every function, and any % or _ in
    // the query acts as a wildcard.
    val _sql = "SELECT * FROM functions WHERE name LIKE '%' || ? || '%' ORDER BY addr"
    return pagingSource(RoomRawQuery(_sql) { _stmt -> _stmt.bindText(1, query) })
  }

  private fun pagingSource(_rawQuery: RoomRawQuery): PagingSource<Int, FunctionEntity> = object :
      LimitOffsetPagingSource<FunctionEntity>(_rawQuery, __db, "functions") {
    // Runs the page query with Room's LIMIT and OFFSET already applied, read-only and outside a
    // transaction.
    override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<FunctionEntity> =
        performSuspending(__db, true, false) { _connection ->
      _connection.prepare(limitOffsetQuery.sql).use { _stmt ->
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        // Indices are found by name, so a missing column throws instead of reading the wrong
        // field.
        val _columnIndexOfAddr = getColumnIndexOrThrow(_stmt, "addr")
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSize = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfNbbs = getColumnIndexOrThrow(_stmt, "nbbs")
        val _columnIndexOfSignature = getColumnIndexOrThrow(_stmt, "signature")
        val _result = mutableListOf<FunctionEntity>()
        while (_stmt.step()) {
          _result.add(FunctionEntity(_stmt.getLong(_columnIndexOfAddr),
              _stmt.getText(_columnIndexOfName),
              _stmt.getLong(_columnIndexOfSize),
              _stmt.getLong(_columnIndexOfNbbs).toInt(),
              _stmt.getText(_columnIndexOfSignature)))
        }
        _result
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
