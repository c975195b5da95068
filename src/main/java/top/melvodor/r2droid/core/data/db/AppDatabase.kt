/*
 * Declares the Room database at schema version 3 over six entity tables, with one abstract
 * accessor per DAO, each of which AppDatabase_Impl supplies lazily.
 */
package top.melvodor.r2droid.core.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [StringEntity::class, SectionEntity::class, SymbolEntity::class, ImportEntity::class, RelocationEntity::class, FunctionEntity::class],
    version = 3,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun stringDao(): StringDao
    abstract fun sectionDao(): SectionDao
    abstract fun symbolDao(): SymbolDao
    abstract fun importDao(): ImportDao
    abstract fun relocationDao(): RelocationDao
    abstract fun functionDao(): FunctionDao
}
