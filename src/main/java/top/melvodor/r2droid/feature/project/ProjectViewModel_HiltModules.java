/*
 * Registers ProjectViewModel with Hilt's ViewModel multibinding maps, keyed lazily by its class
 * name.
 */
package top.melvodor.r2droid.feature.project;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProjectViewModel_HiltModules {
  private ProjectViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected ProjectViewModel into the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProjectViewModel.class)
    public abstract ViewModel binds(ProjectViewModel vm);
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
    @LazyClassKey(ProjectViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
