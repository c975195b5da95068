/*
 * Builds SearchRepository objects around an R2DataSource: get() asks the stored provider for a
 * data source on each call and passes it to newInstance, so every call yields a new repository.
 */
package top.melvodor.r2droid.feature.search.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.source.R2DataSource;

public final class SearchRepository_Factory implements Factory<SearchRepository> {
  private final Provider<R2DataSource> r2DataSourceProvider;

  /**
   * Private, so instances come only from create().
   */
  private SearchRepository_Factory(Provider<R2DataSource> r2DataSourceProvider) {
    this.r2DataSourceProvider = r2DataSourceProvider;
  }

  @Override
  public SearchRepository get() {
    return newInstance(r2DataSourceProvider.get());
  }

  public static SearchRepository_Factory create(Provider<R2DataSource> r2DataSourceProvider) {
    return new SearchRepository_Factory(r2DataSourceProvider);
  }

  public static SearchRepository newInstance(R2DataSource r2DataSource) {
    return new SearchRepository(r2DataSource);
  }
}
