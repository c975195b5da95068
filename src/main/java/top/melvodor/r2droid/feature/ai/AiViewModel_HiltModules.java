/*
 * Registers AiViewModel in Hilt's view model maps under a lazy class key. BindsModule maps that
 * key to the injected AiViewModel instance, and KeyModule marks the same key as present by
 * providing true.
 */
package top.melvodor.r2droid.feature.ai;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AiViewModel_HiltModules {
  private AiViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AiViewModel.class)
    public abstract ViewModel binds(AiViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AiViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
