/*
 * Provides RelocationDao to Dagger. On every get the database is taken from the provider given to
 * create, then passed to the DatabaseModule singleton, which returns the relocation DAO. The
 * static helper rejects a null DAO with an exception, so injection fails rather than passing null.
 */
package top.melvodor.r2droid.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.db.AppDatabase;
import top.melvodor.r2droid.core.data.db.RelocationDao;

public final class DatabaseModule_ProvideRelocationDaoFactory implements Factory<RelocationDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvideRelocationDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RelocationDao get() {
    return provideRelocationDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideRelocationDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideRelocationDaoFactory(dbProvider);
  }

  public static RelocationDao provideRelocationDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideRelocationDao(db));
  }
}
