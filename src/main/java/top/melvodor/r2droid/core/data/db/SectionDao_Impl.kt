/*
 * Implements SectionDao over Room for the sections table. Writes go through performSuspending on a
 * writable connection inside a transaction: insertAll binds each entity with the insert adapter,
 * and clearAll deletes every row. Both listing methods hand a raw SELECT to pagingSource. Its
 * LimitOffsetPagingSource adds each page's limit and offset and watches the sections table, so a
 * write invalidates open pages. It then calls convertRows on a read-only connection to rebuild the
 * entities.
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
public class SectionDao_Impl(private val __db: RoomDatabase) : SectionDao {
  /**
   * Binds columns by position, in the order the INSERT lists them. OR REPLACE means a section
   * whose vAddr is already stored overwrites that row rather than failing.
   */
  private val __insertAdapterOfSectionEntity = object : EntityInsertAdapter<SectionEntity>() {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `sections` (`vAddr`,`name`,`size`,`vSize`,`perm`,`pAddr`) VALUES (?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: SectionEntity) {
      statement.bindLong(1, entity.vAddr)
      statement.bindText(2, entity.name)
      statement.bindLong(3, entity.size)
      statement.bindLong(4, entity.vSize)
      statement.bindText(5, entity.perm)
      statement.bindLong(6, entity.pAddr)
    }
  }

  override suspend fun insertAll(items: List<SectionEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSectionEntity.insert(_connection, items)
  }

  override suspend fun clearAll() {
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("DELETE FROM sections").use { _stmt -> _stmt.step() }
    }
  }

  /**
   * SQLite column names ignore case, so vaddr here sorts on the vAddr column.
   */
  override fun getPagingSource(): PagingSource<Int, SectionEntity> =
      pagingSource(RoomRawQuery("SELECT * FROM sections ORDER BY vaddr ASC"))

  /**
   * The query is bound as a parameter, never pasted into the SQL. Backslash is the escape
   * character, so typing \% matches a literal percent sign. An empty query yields '%%' and matches
   * every section.
   */
  override fun search(query: String): PagingSource<Int, SectionEntity> {
    val _sql = "SELECT * FROM sections WHERE name LIKE '%' || ? || '%' ESCAPE '\\' ORDER BY vaddr ASC"
    return pagingSource(RoomRawQuery(_sql) { _stmt -> _stmt.bindText(1, query) })
  }

  private fun pagingSource(_rawQuery: RoomRawQuery): PagingSource<Int, SectionEntity> = object :
      LimitOffsetPagingSource<SectionEntity>(_rawQuery, __db, "sections") {
    override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<SectionEntity> =
        performSuspending(__db, true, false) { _connection ->
      _connection.prepare(limitOffsetQuery.sql).use { _stmt ->
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        // Indices are looked up by name once, before the loop. SELECT * returns every entity
        // column, and a missing one throws.
        val _columnIndexOfVAddr = getColumnIndexOrThrow(_stmt, "vAddr")
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSize = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfVSize = getColumnIndexOrThrow(_stmt, "vSize")
        val _columnIndexOfPerm = getColumnIndexOrThrow(_stmt, "perm")
        val _columnIndexOfPAddr = getColumnIndexOrThrow(_stmt, "pAddr")
        val _result = mutableListOf<SectionEntity>()
        while (_stmt.step()) {
          _result.add(SectionEntity(_stmt.getLong(_columnIndexOfVAddr),
              _stmt.getText(_columnIndexOfName),
              _stmt.getLong(_columnIndexOfSize),
              _stmt.getLong(_columnIndexOfVSize),
              _stmt.getText(_columnIndexOfPerm),
              _stmt.getLong(_columnIndexOfPAddr)))
        }
        _result
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is a Long or String that SQLite stores directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
