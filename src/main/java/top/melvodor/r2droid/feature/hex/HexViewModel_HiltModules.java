/*
 * Registers HexViewModel with Hilt's ViewModel multibinding maps, keyed lazily by its class name.
 */
package top.melvodor.r2droid.feature.hex;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HexViewModel_HiltModules {
  private HexViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected HexViewModel into the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(HexViewModel.class)
    public abstract ViewModel binds(HexViewModel vm);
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
    @LazyClassKey(HexViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
