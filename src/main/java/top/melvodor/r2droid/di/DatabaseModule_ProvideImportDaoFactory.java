/*
 * Provides ImportDao to Dagger. Each get fetches the AppDatabase from its provider and passes it
 * to the DatabaseModule singleton's import DAO method. A null result is turned into an exception
 * by checkNotNullFromProvides and is never handed on.
 */
package top.melvodor.r2droid.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.db.AppDatabase;
import top.melvodor.r2droid.core.data.db.ImportDao;

public final class DatabaseModule_ProvideImportDaoFactory implements Factory<ImportDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvideImportDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ImportDao get() {
    return provideImportDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideImportDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideImportDaoFactory(dbProvider);
  }

  public static ImportDao provideImportDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideImportDao(db));
  }
}
