/*
 * Implements AppDatabase for Room: it creates the six tables and their single-column indexes,
 * checks that existing tables match the expected columns and indexes, and hands out one DAO
 * implementation per table. Room drives the open delegate. It calls createAllTables for a new
 * database, runs migrations between onPreMigrate and onPostMigrate, uses onValidateSchema to
 * confirm the tables match, and calls onOpen once the connection is ready. The invalidation
 * tracker watches the same six table names that clearAllTables empties, so queries observing those
 * tables are told about writes.
 */
package top.melvodor.r2droid.core.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first request and reused afterwards. Kotlin's default lazy is
   * synchronized, so concurrent first calls still produce one instance per DAO. Each
   * implementation is constructed with this database.
   */
  private val _stringDao: Lazy<StringDao> = lazy {
    StringDao_Impl(this)
  }

  private val _sectionDao: Lazy<SectionDao> = lazy {
    SectionDao_Impl(this)
  }

  private val _symbolDao: Lazy<SymbolDao> = lazy {
    SymbolDao_Impl(this)
  }

  private val _importDao: Lazy<ImportDao> = lazy {
    ImportDao_Impl(this)
  }

  private val _relocationDao: Lazy<RelocationDao> = lazy {
    RelocationDao_Impl(this)
  }

  private val _functionDao: Lazy<FunctionDao> = lazy {
    FunctionDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 3 here must equal the version in the @Database annotation. The first string is
    // the same literal written into room_master_table by createAllTables, and Room compares the
    // stored value with it when opening, so the two literals must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "3656c193064a5621c4ebd7bcf1fe286d", "91fe5068113cf7f33f2c92a64d1e38da") {
      // Every statement uses IF NOT EXISTS, so running it where tables already exist leaves them
      // and their rows untouched. Table order carries no dependency because no table declares a
      // foreign key.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Keyed on vAddr, so each address holds at most one string row. A second insert at the
        // same vAddr conflicts with the first and is settled by the conflict strategy of the
        // inserting call.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `strings` (`vAddr` INTEGER NOT NULL, `string` TEXT NOT NULL, `type` TEXT NOT NULL, `section` TEXT NOT NULL, PRIMARY KEY(`vAddr`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_strings_string` ON `strings` (`string`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sections` (`vAddr` INTEGER NOT NULL, `name` TEXT NOT NULL, `size` INTEGER NOT NULL, `vSize` INTEGER NOT NULL, `perm` TEXT NOT NULL, `pAddr` INTEGER NOT NULL, PRIMARY KEY(`vAddr`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sections_name` ON `sections` (`name`)")
        // Symbols, imports and relocations use an AUTOINCREMENT id instead of an address key, so
        // rows with identical names or addresses can coexist. realname is the only nullable column
        // in any of the six tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `symbols` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `vAddr` INTEGER NOT NULL, `pAddr` INTEGER NOT NULL, `isImported` INTEGER NOT NULL, `realname` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_symbols_name` ON `symbols` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_symbols_realname` ON `symbols` (`realname`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `imports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `ordinal` INTEGER NOT NULL, `type` TEXT NOT NULL, `plt` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_imports_name` ON `imports` (`name`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `relocations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `vAddr` INTEGER NOT NULL, `pAddr` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_relocations_name` ON `relocations` (`name`)")
        // Keyed on addr, so FunctionDao.insertAll with REPLACE overwrites: inserting two entities
        // at addr 4096 leaves only the later one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `functions` (`addr` INTEGER NOT NULL, `name` TEXT NOT NULL, `size` INTEGER NOT NULL, `nbbs` INTEGER NOT NULL, `signature` TEXT NOT NULL, PRIMARY KEY(`addr`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_functions_name` ON `functions` (`name`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Room reads this fixed row back on later opens. The hash literal must match the first
        // string given to RoomOpenDelegate above, or the stored schema is treated as different.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3656c193064a5621c4ebd7bcf1fe286d')")
      }

      // Drops only the six entity tables and leaves room_master_table in place. SQLite drops each
      // table's indexes with it, and the order is free because there are no foreign keys.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `strings`")
        connection.execSQL("DROP TABLE IF EXISTS `sections`")
        connection.execSQL("DROP TABLE IF EXISTS `symbols`")
        connection.execSQL("DROP TABLE IF EXISTS `imports`")
        connection.execSQL("DROP TABLE IF EXISTS `relocations`")
        connection.execSQL("DROP TABLE IF EXISTS `functions`")
      }

      // onCreate and onPostMigrate are empty, so nothing extra runs after table creation or after
      // migrations.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts the invalidation tracker on this connection, so changes to the tracked tables reach
      // observers such as paging sources.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // The library helper removes full-text-search sync triggers before migration statements
      // change any tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in the order strings, sections, symbols, imports, relocations,
      // functions, and returns at the first mismatch. The failure message therefore names only one
      // table even if several differ, and the result is valid only when all six match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsStrings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, SQLite type, not-null flag, primary key position, default
        // value and origin. vAddr has position 1, making it the sole key column, while 0 marks a
        // column outside the key. A null default means no DEFAULT clause is expected.
        _columnsStrings.put("vAddr", TableInfo.Column("vAddr", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStrings.put("string", TableInfo.Column("string", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStrings.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStrings.put("section", TableInfo.Column("section", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The foreign-key set is empty, so an existing table that has any foreign key fails the
        // comparison.
        val _foreignKeysStrings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStrings: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index is non-unique, covers one column and sorts ascending. Its name and column must
        // match what createAllTables builds, or validation fails.
        _indicesStrings.add(TableInfo.Index("index_strings_string", false, listOf("string"),
            listOf("ASC")))
        val _infoStrings: TableInfo = TableInfo("strings", _columnsStrings, _foreignKeysStrings,
            _indicesStrings)
        val _existingStrings: TableInfo = read(connection, "strings")
        // equals compares the table name, columns, foreign keys and indexes. Renaming or retyping
        // a column, or changing its nullability, on only one side makes this false.
        if (!_infoStrings.equals(_existingStrings)) {
          // The message names the table and its entity class, then prints the expected and found
          // TableInfo on separate lines. trimMargin strips everything up to each leading |, so the
          // source indentation does not appear in the text.
          return RoomOpenDelegate.ValidationResult(false, """
              |strings(top.melvodor.r2droid.core.data.db.StringEntity).
              | Expected:
              |""".trimMargin() + _infoStrings + """
              |
              | Found:
              |""".trimMargin() + _existingStrings)
        }
        val _columnsSections: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSections.put("vAddr", TableInfo.Column("vAddr", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSections.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSections.put("size", TableInfo.Column("size", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSections.put("vSize", TableInfo.Column("vSize", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSections.put("perm", TableInfo.Column("perm", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSections.put("pAddr", TableInfo.Column("pAddr", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSections: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSections: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSections.add(TableInfo.Index("index_sections_name", false, listOf("name"),
            listOf("ASC")))
        val _infoSections: TableInfo = TableInfo("sections", _columnsSections,
            _foreignKeysSections, _indicesSections)
        val _existingSections: TableInfo = read(connection, "sections")
        if (!_infoSections.equals(_existingSections)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sections(top.melvodor.r2droid.core.data.db.SectionEntity).
              | Expected:
              |""".trimMargin() + _infoSections + """
              |
              | Found:
              |""".trimMargin() + _existingSections)
        }
        val _columnsSymbols: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSymbols.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSymbols.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSymbols.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSymbols.put("vAddr", TableInfo.Column("vAddr", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSymbols.put("pAddr", TableInfo.Column("pAddr", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSymbols.put("isImported", TableInfo.Column("isImported", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The not-null flag false matches the TEXT column without NOT NULL in createAllTables.
        // Making realname NOT NULL on only one side fails validation.
        _columnsSymbols.put("realname", TableInfo.Column("realname", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSymbols: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSymbols: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSymbols.add(TableInfo.Index("index_symbols_name", false, listOf("name"),
            listOf("ASC")))
        // The expected set holds both symbols indexes, so a live table carrying only one of them
        // is reported as a mismatch.
        _indicesSymbols.add(TableInfo.Index("index_symbols_realname", false, listOf("realname"),
            listOf("ASC")))
        val _infoSymbols: TableInfo = TableInfo("symbols", _columnsSymbols, _foreignKeysSymbols,
            _indicesSymbols)
        val _existingSymbols: TableInfo = read(connection, "symbols")
        if (!_infoSymbols.equals(_existingSymbols)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |symbols(top.melvodor.r2droid.core.data.db.SymbolEntity).
              | Expected:
              |""".trimMargin() + _infoSymbols + """
              |
              | Found:
              |""".trimMargin() + _existingSymbols)
        }
        val _columnsImports: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsImports.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImports.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImports.put("ordinal", TableInfo.Column("ordinal", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImports.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImports.put("plt", TableInfo.Column("plt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysImports: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesImports: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesImports.add(TableInfo.Index("index_imports_name", false, listOf("name"),
            listOf("ASC")))
        val _infoImports: TableInfo = TableInfo("imports", _columnsImports, _foreignKeysImports,
            _indicesImports)
        val _existingImports: TableInfo = read(connection, "imports")
        if (!_infoImports.equals(_existingImports)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |imports(top.melvodor.r2droid.core.data.db.ImportEntity).
              | Expected:
              |""".trimMargin() + _infoImports + """
              |
              | Found:
              |""".trimMargin() + _existingImports)
        }
        val _columnsRelocations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRelocations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRelocations.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRelocations.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRelocations.put("vAddr", TableInfo.Column("vAddr", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRelocations.put("pAddr", TableInfo.Column("pAddr", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRelocations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRelocations: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRelocations.add(TableInfo.Index("index_relocations_name", false, listOf("name"),
            listOf("ASC")))
        val _infoRelocations: TableInfo = TableInfo("relocations", _columnsRelocations,
            _foreignKeysRelocations, _indicesRelocations)
        val _existingRelocations: TableInfo = read(connection, "relocations")
        if (!_infoRelocations.equals(_existingRelocations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |relocations(top.melvodor.r2droid.core.data.db.RelocationEntity).
              | Expected:
              |""".trimMargin() + _infoRelocations + """
              |
              | Found:
              |""".trimMargin() + _existingRelocations)
        }
        val _columnsFunctions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFunctions.put("addr", TableInfo.Column("addr", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFunctions.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFunctions.put("size", TableInfo.Column("size", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFunctions.put("nbbs", TableInfo.Column("nbbs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFunctions.put("signature", TableInfo.Column("signature", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFunctions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFunctions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFunctions.add(TableInfo.Index("index_functions_name", false, listOf("name"),
            listOf("ASC")))
        val _infoFunctions: TableInfo = TableInfo("functions", _columnsFunctions,
            _foreignKeysFunctions, _indicesFunctions)
        val _existingFunctions: TableInfo = read(connection, "functions")
        if (!_infoFunctions.equals(_existingFunctions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |functions(top.melvodor.r2droid.core.data.db.FunctionEntity).
              | Expected:
              |""".trimMargin() + _infoFunctions + """
              |
              | Found:
              |""".trimMargin() + _existingFunctions)
        }
        // Reached only after all six tables matched, so there is no message to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The empty shadow-table and view maps fit a schema with no FTS tables or views. The six names
   * listed are the tables whose writes notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "strings", "sections",
        "symbols", "imports", "relocations", "functions")
  }

  public override fun clearAllTables() {
    // Deletes the rows of all six tables. The false flag fits the fact that every table's expected
    // foreign-key set is empty. A new entity table must be added here, to the tracker names, to
    // createAllTables, to dropAllTables and to validation.
    super.performClear(false, "strings", "sections", "symbols", "imports", "relocations",
        "functions")
  }

  protected override
      /**
       * Maps each DAO interface to the converter classes its implementation reports, so Room can
       * check that the required type converters were supplied.
       */
      fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(StringDao::class, StringDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SectionDao::class, SectionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SymbolDao::class, SymbolDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ImportDao::class, ImportDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RelocationDao::class, RelocationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FunctionDao::class, FunctionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out
        AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns an empty list, so this class contributes no migration between schema versions.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO, so repeated calls hand back the same instance.
   */
  public override fun stringDao(): StringDao = _stringDao.value

  public override fun sectionDao(): SectionDao = _sectionDao.value

  public override fun symbolDao(): SymbolDao = _symbolDao.value

  public override fun importDao(): ImportDao = _importDao.value

  public override fun relocationDao(): RelocationDao = _relocationDao.value

  public override fun functionDao(): FunctionDao = _functionDao.value
}
