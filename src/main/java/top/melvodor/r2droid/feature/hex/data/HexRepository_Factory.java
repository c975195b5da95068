/*
 * Creates HexRepository objects from a provider of R2DataSource. create() wraps the provider in a
 * new factory, and each get() fetches a data source at call time and passes it to newInstance().
 */
package top.melvodor.r2droid.feature.hex.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.source.R2DataSource;

public final class HexRepository_Factory implements Factory<HexRepository> {
  private final Provider<R2DataSource> r2DataSourceProvider;

  private HexRepository_Factory(Provider<R2DataSource> r2DataSourceProvider) {
    this.r2DataSourceProvider = r2DataSourceProvider;
  }

  @Override
  public HexRepository get() {
    return newInstance(r2DataSourceProvider.get());
  }

  public static HexRepository_Factory create(Provider<R2DataSource> r2DataSourceProvider) {
    return new HexRepository_Factory(r2DataSourceProvider);
  }

  /**
   * Direct construction path for callers that already hold an R2DataSource.
   */
  public static HexRepository newInstance(R2DataSource r2DataSource) {
    return new HexRepository(r2DataSource);
  }
}
