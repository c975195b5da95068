/*
 * Builds the app's dependency graph in three layers. Builder takes the ApplicationContextModule
 * and creates a SingletonCImpl. Its constructor turns factories into providers and wraps the
 * long-lived ones in DoubleCheck, so each of those is built on its first get() and then reused.
 * ActivityCImpl, the view-model builder and ViewModelCImpl each keep a reference to that singleton
 * and read its provider fields directly, so all screens share the same cached repositories and
 * database. HiltViewModelFactory first asks the activity component for the set of view-model keys.
 * It then builds a ViewModelCImpl and looks up the requested class in that component's provider
 * map.
 */
package top.melvodor.r2droid;

import android.content.Context;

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
import top.melvodor.r2droid.core.data.db.AppDatabase;
import top.melvodor.r2droid.core.data.db.SectionDao;
import top.melvodor.r2droid.core.data.db.SymbolDao;
import top.melvodor.r2droid.core.data.source.R2DataSource;
import top.melvodor.r2droid.core.data.source.R2PipeDataSource_Factory;
import top.melvodor.r2droid.di.DatabaseModule;
import top.melvodor.r2droid.di.DatabaseModule_ProvideFunctionDaoFactory;
import top.melvodor.r2droid.di.DatabaseModule_ProvideImportDaoFactory;
import top.melvodor.r2droid.di.DatabaseModule_ProvideRelocationDaoFactory;
import top.melvodor.r2droid.di.DatabaseModule_ProvideStringDaoFactory;
import top.melvodor.r2droid.feature.ai.AiViewModel_Factory;
import top.melvodor.r2droid.feature.ai.AiViewModel_HiltModules;
import top.melvodor.r2droid.feature.ai.AiViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import top.melvodor.r2droid.feature.ai.AiViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import top.melvodor.r2droid.feature.ai.data.AiRepository;
import top.melvodor.r2droid.feature.ai.data.AiRepository_Factory;
import top.melvodor.r2droid.feature.bininfo.data.BinInfoRepository;
import top.melvodor.r2droid.feature.bininfo.data.BinInfoRepository_Factory;
import top.melvodor.r2droid.feature.hex.HexViewModel_Factory;
import top.melvodor.r2droid.feature.hex.HexViewModel_HiltModules;
import top.melvodor.r2droid.feature.hex.HexViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import top.melvodor.r2droid.feature.hex.HexViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import top.melvodor.r2droid.feature.hex.data.HexRepository;
import top.melvodor.r2droid.feature.hex.data.HexRepository_Factory;
import top.melvodor.r2droid.feature.project.ProjectViewModel_Factory;
import top.melvodor.r2droid.feature.project.ProjectViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import top.melvodor.r2droid.feature.project.ProjectViewModel_HiltModules_KeyModule_ProvideFactory;
import top.melvodor.r2droid.feature.project.ProjectViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import top.melvodor.r2droid.feature.project.data.ProjectRepository;
import top.melvodor.r2droid.feature.project.data.ProjectRepository_Factory;
import top.melvodor.r2droid.feature.debug.data.DebuggerRepository_Factory;
import top.melvodor.r2droid.feature.disasm.DisasmViewModel_Factory;
import top.melvodor.r2droid.feature.disasm.DisasmViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import top.melvodor.r2droid.feature.disasm.DisasmViewModel_HiltModules_KeyModule_ProvideFactory;
import top.melvodor.r2droid.feature.disasm.DisasmViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import top.melvodor.r2droid.feature.disasm.data.DisasmRepository_Factory;
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository;
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository_Factory;
import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel_Factory;
import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel_HiltModules_KeyModule_ProvideFactory;
import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import top.melvodor.r2droid.feature.search.SearchViewModel_Factory;
import top.melvodor.r2droid.feature.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import top.melvodor.r2droid.feature.search.SearchViewModel_HiltModules_KeyModule_ProvideFactory;
import top.melvodor.r2droid.feature.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import top.melvodor.r2droid.feature.search.data.SearchRepository_Factory;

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

  /**
   * Collects the one required module; build() fails if it was never set.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null module throws NullPointerException here, at the call that passed it, rather than
      // later in build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public SingletonCImpl build() {
      // Throws IllegalStateException when applicationContextModule() was never called, because
      // every provider below depends on the context it supplies.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Holds one provider per binding; the fields are final and filled once, in the constructor.
   */
  public static final class SingletonCImpl implements GeneratedComponent {
    /**
     * Not cached: each get() asks the module for its context again.
     */
    private final Provider<Context> contextProvider;

    private final Provider<SavedProjectRepository> savedProjectRepositoryProvider;

    private final Provider<ProjectRepository> projectRepositoryProvider;

    private final Provider<AppDatabase> appDatabaseProvider;

    private final Provider<SectionDao> sectionDaoProvider;

    private final Provider<SymbolDao> symbolDaoProvider;

    private final Provider<BinInfoRepository> binInfoRepositoryProvider;

    private final Provider<R2DataSource> r2DataSourceProvider;

    private final Provider<HexRepository> hexRepositoryProvider;

    private final Provider<AiRepository> aiRepositoryProvider;

    /**
     * Order matters here: each create(...) call keeps the provider reference it is given at that
     * moment, so a field must be assigned before any line that passes it. For example,
     * aiRepositoryProvider is set before projectRepositoryProvider; swapping those two lines would
     * hand ProjectRepository_Factory a null. The DAO lambdas instead read appDatabaseProvider when
     * they are called, so it only has to be set before their first use.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModule) {
      this.contextProvider = ApplicationContextModule_ProvideContextFactory.create(applicationContextModule);
      // DoubleCheck builds the repository on the first get(), under a lock, and returns that same
      // instance on every later get().
      this.savedProjectRepositoryProvider = DoubleCheck.provider(SavedProjectRepository_Factory.create(contextProvider));
      this.aiRepositoryProvider = DoubleCheck.provider(AiRepository_Factory.create());
      this.projectRepositoryProvider = DoubleCheck.provider(ProjectRepository_Factory.create(aiRepositoryProvider));
      // The database is opened lazily, when the first DAO or repository needs it, and only once.
      this.appDatabaseProvider = DoubleCheck.provider((Provider<AppDatabase>) () -> DatabaseModule.INSTANCE.provideDatabase(contextProvider.get()));
      // Section and symbol DAOs are not cached here; each get() asks the single cached database
      // for its DAO.
      this.sectionDaoProvider = () -> DatabaseModule.INSTANCE.provideSectionDao(appDatabaseProvider.get());
      this.symbolDaoProvider = () -> DatabaseModule.INSTANCE.provideSymbolDao(appDatabaseProvider.get());
      // BinInfoRepository gets its own R2PipeDataSource_Factory provider rather than
      // r2DataSourceProvider below. Its remaining DAOs come from DatabaseModule factories over the
      // same cached database.
      this.binInfoRepositoryProvider = DoubleCheck.provider(BinInfoRepository_Factory.create((Provider) R2PipeDataSource_Factory.create(), DatabaseModule_ProvideStringDaoFactory.create(appDatabaseProvider), sectionDaoProvider, symbolDaoProvider, DatabaseModule_ProvideImportDaoFactory.create(appDatabaseProvider), DatabaseModule_ProvideRelocationDaoFactory.create(appDatabaseProvider), DatabaseModule_ProvideFunctionDaoFactory.create(appDatabaseProvider)));
      // The only user of this cached data source is hexRepositoryProvider; the other repositories
      // build their own factory providers.
      this.r2DataSourceProvider = DoubleCheck.provider((Provider) R2PipeDataSource_Factory.create());
      // Not wrapped in DoubleCheck, so no HexRepository instance is cached at this level.
      this.hexRepositoryProvider = HexRepository_Factory.create(r2DataSourceProvider);
    }

    /**
     * MainActivity uses this entry point to build HomeViewModel, which is not in the Hilt key set;
     * it always returns the one cached instance.
     */
    public SavedProjectRepository savedProjectRepository() {
      return savedProjectRepositoryProvider.get();
    }

    /**
     * Returns a new activity component on every call; MainActivity keeps its own in a lazy
     * property, so there is one per activity instance.
     */
    public ActivityCImpl activityComponent() {
      return new ActivityCImpl(this);
    }
  }

  /**
   * Serves HiltViewModelFactory: the key set says which view models Hilt builds, and the builder
   * makes a fresh view-model component for each one.
   */
  public static final class ActivityCImpl implements MainActivity_GeneratedInjector, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent {
    private final SingletonCImpl singletonCImpl;

    private ActivityCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * MainActivity has no injected fields, so this sets nothing, though MainActivity still calls
     * it at the start of onCreate.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    /**
     * Keys from each view model's *_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, values
     * from its KeyModule.provide().
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Keys are class-name strings that LazyClassKeyMap matches to Class objects on lookup; 6 is
      // the expected size and matches the six puts. HiltViewModelFactory leaves any class missing
      // from this set, such as HomeViewModel, to its default factory.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(6).put(ProjectViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProjectViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(HexViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HexViewModel_HiltModules.KeyModule.provide())
          .put(DisasmViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DisasmViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(AiViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AiViewModel_HiltModules.KeyModule.provide())
          .put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(R2FridaViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, R2FridaViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Each call starts an independent builder that shares only the singleton component.
      return new ViewModelCBuilder(singletonCImpl);
    }
  }

  /**
   * HiltViewModelFactory supplies both the handle and the lifecycle before calling build().
   */
  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Null is rejected here, and build() refuses to run until this has been set.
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
      // Throws IllegalStateException when savedStateHandle() was skipped.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonCImpl);
    }
  }

  /**
   * A new one is made for each Hilt view model request; its providers are built in the constructor
   * from the singleton's fields.
   */
  private static final class ViewModelCImpl implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    private final SingletonCImpl singletonCImpl;

    private final Provider<ViewModel> projectViewModelProvider;

    private final Provider<ViewModel> hexViewModelProvider;

    private final Provider<ViewModel> disasmViewModelProvider;

    private final Provider<ViewModel> searchViewModelProvider;

    @SuppressWarnings("unchecked")
    private ViewModelCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      SingletonCImpl s = singletonCImpl;
      // ProjectViewModel shares the cached context and repositories. Its string, import,
      // relocation and function DAO providers, however, are new uncached wrappers over the one
      // cached database.
      this.projectViewModelProvider = (Provider) ProjectViewModel_Factory.create(s.contextProvider, s.projectRepositoryProvider, s.savedProjectRepositoryProvider, s.binInfoRepositoryProvider, DatabaseModule_ProvideStringDaoFactory.create(s.appDatabaseProvider), s.sectionDaoProvider, s.symbolDaoProvider, DatabaseModule_ProvideImportDaoFactory.create(s.appDatabaseProvider), DatabaseModule_ProvideRelocationDaoFactory.create(s.appDatabaseProvider), DatabaseModule_ProvideFunctionDaoFactory.create(s.appDatabaseProvider));
      this.hexViewModelProvider = (Provider) HexViewModel_Factory.create(singletonCImpl.hexRepositoryProvider);
      // The disasm, search and debugger repositories get factory providers built here, so none of
      // them is shared with the singleton component; of the singleton's providers, only
      // aiRepositoryProvider is passed in.
      this.disasmViewModelProvider = (Provider) DisasmViewModel_Factory.create(DisasmRepository_Factory.create((Provider) R2PipeDataSource_Factory.create()), s.aiRepositoryProvider, DebuggerRepository_Factory.create());
      this.searchViewModelProvider = (Provider) SearchViewModel_Factory.create(SearchRepository_Factory.create((Provider) R2PipeDataSource_Factory.create()));
    }

    /**
     * Keys from each view model's *_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, values
     * its *_Factory.create(...) over the singleton providers.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // The AiViewModel and R2FridaViewModel providers are created inside this method on each
      // call; the other four come from fields. HiltViewModelFactory calls get() on the entry that
      // matches the requested class.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(6).put(ProjectViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, projectViewModelProvider)
          .put(HexViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, hexViewModelProvider)
          .put(DisasmViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, disasmViewModelProvider)
          .put(AiViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) AiViewModel_Factory.create(singletonCImpl.aiRepositoryProvider, singletonCImpl.contextProvider))
          .put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider)
          .put(R2FridaViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) R2FridaViewModel_Factory.create(singletonCImpl.contextProvider))
          .build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No view model here takes assisted arguments, so the assisted map is empty.
      return Collections.emptyMap();
    }
  }
}
