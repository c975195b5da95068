/*
 * Creates HexViewModel objects from a provider of HexRepository. Each get() takes a repository
 * from the provider at call time and hands it to the constructor through newInstance().
 */
package top.melvodor.r2droid.feature.hex;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.feature.hex.data.HexRepository;

public final class HexViewModel_Factory implements Factory<HexViewModel> {
  private final Provider<HexRepository> hexRepositoryProvider;

  private HexViewModel_Factory(Provider<HexRepository> hexRepositoryProvider) {
    this.hexRepositoryProvider = hexRepositoryProvider;
  }

  @Override
  public HexViewModel get() {
    return newInstance(hexRepositoryProvider.get());
  }

  /**
   * Returns a new factory on each call; nothing is cached here.
   */
  public static HexViewModel_Factory create(Provider<HexRepository> hexRepositoryProvider) {
    return new HexViewModel_Factory(hexRepositoryProvider);
  }

  public static HexViewModel newInstance(HexRepository hexRepository) {
    return new HexViewModel(hexRepository);
  }
}
