/*
 * Registers SearchViewModel in Dagger's class-keyed maps: KeyModule contributes a constant true
 * entry, and BindsModule maps the same key to the SearchViewModel upcast to ViewModel.
 */
package top.melvodor.r2droid.feature.search;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SearchViewModel_HiltModules {
  private SearchViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SearchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body; Dagger supplies the SearchViewModel argument and stores it as the map value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SearchViewModel.class)
    public abstract ViewModel binds(SearchViewModel viewModel);
  }
}
