package top.melvodor.r2droid;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;

import top.melvodor.r2droid.activity.MainActivity;
import top.melvodor.r2droid.activity.MainActivity_GeneratedInjector;
import top.melvodor.r2droid.core.data.source.R2DataSource;
import top.melvodor.r2droid.core.data.source.R2PipeDataSource_Factory;
import top.melvodor.r2droid.feature.ai.data.AiRepository_Factory;
import top.melvodor.r2droid.feature.debug.data.DebuggerRepository_Factory;
import top.melvodor.r2droid.feature.disasm.DisasmViewModel_Factory;
import top.melvodor.r2droid.feature.disasm.DisasmViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import top.melvodor.r2droid.feature.disasm.DisasmViewModel_HiltModules_KeyModule_ProvideFactory;
import top.melvodor.r2droid.feature.disasm.DisasmViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import top.melvodor.r2droid.feature.disasm.data.DisasmRepository_Factory;
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository;
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository_Factory;

/**
 * The Hilt components, written by hand in the shape Hilt generates: the singleton component holds the
 * repositories and DAOs, the activity component serves HiltViewModelFactory's key set and the view-model
 * component its @LazyClassKey map. Each @HiltViewModel adds its key and its provider here.
 */
public final class DaggerSecurityApp_HiltComponents_SingletonC {
  private DaggerSecurityApp_HiltComponents_SingletonC() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public SingletonCImpl build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  public static final class SingletonCImpl implements GeneratedComponent {
    private final Provider<SavedProjectRepository> savedProjectRepositoryProvider;

    @SuppressWarnings("unchecked")
    private final Provider<R2DataSource> r2DataSourceProvider = (Provider) DoubleCheck.provider(R2PipeDataSource_Factory.create());

    private SingletonCImpl(ApplicationContextModule applicationContextModule) {
      this.savedProjectRepositoryProvider = DoubleCheck.provider(SavedProjectRepository_Factory.create(ApplicationContextModule_ProvideContextFactory.create(applicationContextModule)));
    }

    public SavedProjectRepository savedProjectRepository() {
      return savedProjectRepositoryProvider.get();
    }

    public ActivityCImpl activityComponent() {
      return new ActivityCImpl(this);
    }
  }

  public static final class ActivityCImpl implements MainActivity_GeneratedInjector, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent {
    private final SingletonCImpl singletonCImpl;

    private ActivityCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    /**
     * Keys from each view model's *_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, values
     * from its KeyModule.provide().
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(1).put(DisasmViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DisasmViewModel_HiltModules_KeyModule_ProvideFactory.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl);
    }
  }

  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public ViewModelComponent build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonCImpl);
    }
  }

  private static final class ViewModelCImpl implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    private final SingletonCImpl singletonCImpl;

    private ViewModelCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Keys from each view model's *_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, values
     * its *_Factory.create(...) over the singleton providers.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(1).put(DisasmViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) DisasmViewModel_Factory.create(DisasmRepository_Factory.create(singletonCImpl.r2DataSourceProvider), AiRepository_Factory.create(), DebuggerRepository_Factory.create())).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.emptyMap();
    }
  }
}
