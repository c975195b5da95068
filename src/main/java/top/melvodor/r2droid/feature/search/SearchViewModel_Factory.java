/*
 * Builds SearchViewModel instances for injection. create() wraps a SearchRepository provider. Each
 * get() fetches a repository from that provider and passes it to newInstance, which calls the
 * constructor. The private constructor makes create() the only way to get a factory.
 */
package top.melvodor.r2droid.feature.search;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.feature.search.data.SearchRepository;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<SearchRepository> repositoryProvider;

  private SearchViewModel_Factory(Provider<SearchRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<SearchRepository> repositoryProvider) {
    return new SearchViewModel_Factory(repositoryProvider);
  }

  public static SearchViewModel newInstance(SearchRepository repository) {
    return new SearchViewModel(repository);
  }
}
