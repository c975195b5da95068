/*
 * Hilt bindings for the binary-info Room database. They provide one AppDatabase for the
 * application, and one DAO provider per table type that reads from that instance.
 */
package top.melvodor.r2droid.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import top.melvodor.r2droid.core.data.db.AppDatabase
import top.melvodor.r2droid.core.data.db.FunctionDao
import top.melvodor.r2droid.core.data.db.ImportDao
import top.melvodor.r2droid.core.data.db.RelocationDao
import top.melvodor.r2droid.core.data.db.SectionDao
import top.melvodor.r2droid.core.data.db.StringDao
import top.melvodor.r2droid.core.data.db.SymbolDao

/**
 * Installed in SingletonComponent, so the Singleton database lives as long as the application.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    // Room finds the committed AppDatabase_Impl by name.
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "bininfo.db").build()

    /**
     * The DAO providers are unscoped, so each injection asks the one shared database again; all
     * DAOs therefore work on the same database.
     */
    @Provides
    fun provideStringDao(db: AppDatabase): StringDao = db.stringDao()

    @Provides
    fun provideSectionDao(db: AppDatabase): SectionDao = db.sectionDao()

    @Provides
    fun provideSymbolDao(db: AppDatabase): SymbolDao = db.symbolDao()

    @Provides
    fun provideImportDao(db: AppDatabase): ImportDao = db.importDao()

    @Provides
    fun provideRelocationDao(db: AppDatabase): RelocationDao = db.relocationDao()

    @Provides
    fun provideFunctionDao(db: AppDatabase): FunctionDao = db.functionDao()
}
