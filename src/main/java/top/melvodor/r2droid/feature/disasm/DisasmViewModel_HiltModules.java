/*
 * Registers DisasmViewModel with Hilt's ViewModel multibinding maps, keyed lazily by its class
 * name.
 */
package top.melvodor.r2droid.feature.disasm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DisasmViewModel_HiltModules {
  private DisasmViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected DisasmViewModel into the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DisasmViewModel.class)
    public abstract ViewModel binds(DisasmViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks the class key as present in a boolean map; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DisasmViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
