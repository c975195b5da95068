/*
 * Creates DisasmRepository objects from a provider of R2DataSource. create() wraps the provider in
 * a new factory, and each get() fetches a data source from it at call time and passes it to
 * newInstance().
 */
package top.melvodor.r2droid.feature.disasm.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.source.R2DataSource;

public final class DisasmRepository_Factory implements Factory<DisasmRepository> {
  private final Provider<R2DataSource> r2DataSourceProvider;

  private DisasmRepository_Factory(Provider<R2DataSource> r2DataSourceProvider) {
    this.r2DataSourceProvider = r2DataSourceProvider;
  }

  @Override
  public DisasmRepository get() {
    return newInstance(r2DataSourceProvider.get());
  }

  public static DisasmRepository_Factory create(Provider<R2DataSource> r2DataSourceProvider) {
    return new DisasmRepository_Factory(r2DataSourceProvider);
  }

  /**
   * Direct construction path for callers that already hold an R2DataSource.
   */
  public static DisasmRepository newInstance(R2DataSource r2DataSource) {
    return new DisasmRepository(r2DataSource);
  }
}
