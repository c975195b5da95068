/*
 * Registers R2FridaViewModel in two Dagger map multibindings keyed by its class: KeyModule adds a
 * marker entry, and BindsModule maps the same key to the injected view model typed as ViewModel.
 */
package top.melvodor.r2droid.feature.r2frida;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class R2FridaViewModel_HiltModules {
  private R2FridaViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(R2FridaViewModel.class)
    public static boolean provide() {
      // The value is always true, so the entry only records that the class key is present.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(R2FridaViewModel.class)
    public abstract ViewModel binds(R2FridaViewModel viewModel);
  }
}
