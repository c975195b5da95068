/*
 * Provides StringDao to Dagger. Each get resolves the AppDatabase provider and asks the
 * DatabaseModule singleton for the string DAO. The static helper can also be called directly with
 * a database, and it throws when the module returns null.
 */
package top.melvodor.r2droid.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.db.AppDatabase;
import top.melvodor.r2droid.core.data.db.StringDao;

public final class DatabaseModule_ProvideStringDaoFactory implements Factory<StringDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvideStringDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public StringDao get() {
    return provideStringDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideStringDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideStringDaoFactory(dbProvider);
  }

  public static StringDao provideStringDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideStringDao(db));
  }
}
