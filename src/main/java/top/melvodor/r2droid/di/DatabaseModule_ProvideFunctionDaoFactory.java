/*
 * Provides FunctionDao to Dagger. Each get pulls the AppDatabase from the stored provider and asks
 * the DatabaseModule singleton for the DAO. provideFunctionDao throws if the module method returns
 * null, so consumers never receive a null DAO.
 */
package top.melvodor.r2droid.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.db.AppDatabase;
import top.melvodor.r2droid.core.data.db.FunctionDao;

public final class DatabaseModule_ProvideFunctionDaoFactory implements Factory<FunctionDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvideFunctionDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public FunctionDao get() {
    return provideFunctionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideFunctionDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideFunctionDaoFactory(dbProvider);
  }

  public static FunctionDao provideFunctionDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideFunctionDao(db));
  }
}
