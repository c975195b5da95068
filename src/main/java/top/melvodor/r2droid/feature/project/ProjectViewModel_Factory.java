/*
 * Builds ProjectViewModel objects from ten providers: an Android Context; the project,
 * saved-project and binary-info repositories; and six DAOs for strings, sections, symbols,
 * imports, relocations and functions. create() captures the providers in a new factory. get() asks
 * each provider for its current value in declaration order and forwards all ten to newInstance(),
 * which calls the ProjectViewModel constructor in the same order. Nothing is cached between calls,
 * so every get() yields a fresh view model.
 */
package top.melvodor.r2droid.feature.project;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.db.FunctionDao;
import top.melvodor.r2droid.core.data.db.ImportDao;
import top.melvodor.r2droid.core.data.db.RelocationDao;
import top.melvodor.r2droid.core.data.db.SectionDao;
import top.melvodor.r2droid.core.data.db.StringDao;
import top.melvodor.r2droid.core.data.db.SymbolDao;
import top.melvodor.r2droid.feature.bininfo.data.BinInfoRepository;
import top.melvodor.r2droid.feature.project.data.ProjectRepository;
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository;

public final class ProjectViewModel_Factory implements Factory<ProjectViewModel> {
  /**
   * Which Context this yields is decided by its binding, not here.
   */
  private final Provider<Context> contextProvider;

  /**
   * Supplies the ProjectRepository that the constructor receives as its second argument, named
   * repository.
   */
  private final Provider<ProjectRepository> repositoryProvider;

  private final Provider<SavedProjectRepository> savedProjectRepositoryProvider;

  private final Provider<BinInfoRepository> binInfoRepositoryProvider;

  /**
   * The six DAO providers follow, one per DAO type; their order here matches the parameter order
   * of create() and newInstance().
   */
  private final Provider<StringDao> stringDaoProvider;

  private final Provider<SectionDao> sectionDaoProvider;

  private final Provider<SymbolDao> symbolDaoProvider;

  private final Provider<ImportDao> importDaoProvider;

  private final Provider<RelocationDao> relocationDaoProvider;

  private final Provider<FunctionDao> functionDaoProvider;

  private ProjectViewModel_Factory(Provider<Context> contextProvider,
      Provider<ProjectRepository> repositoryProvider,
      Provider<SavedProjectRepository> savedProjectRepositoryProvider,
      Provider<BinInfoRepository> binInfoRepositoryProvider,
      Provider<StringDao> stringDaoProvider, Provider<SectionDao> sectionDaoProvider,
      Provider<SymbolDao> symbolDaoProvider, Provider<ImportDao> importDaoProvider,
      Provider<RelocationDao> relocationDaoProvider, Provider<FunctionDao> functionDaoProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.savedProjectRepositoryProvider = savedProjectRepositoryProvider;
    this.binInfoRepositoryProvider = binInfoRepositoryProvider;
    this.stringDaoProvider = stringDaoProvider;
    this.sectionDaoProvider = sectionDaoProvider;
    this.symbolDaoProvider = symbolDaoProvider;
    this.importDaoProvider = importDaoProvider;
    this.relocationDaoProvider = relocationDaoProvider;
    this.functionDaoProvider = functionDaoProvider;
  }

  @Override
  public ProjectViewModel get() {
    // Java evaluates these arguments left to right, so the providers run in this sequence. A
    // provider that throws stops construction before the view model is created.
    return newInstance(contextProvider.get(), repositoryProvider.get(), savedProjectRepositoryProvider.get(), binInfoRepositoryProvider.get(), stringDaoProvider.get(), sectionDaoProvider.get(), symbolDaoProvider.get(), importDaoProvider.get(), relocationDaoProvider.get(), functionDaoProvider.get());
  }

  /**
   * Wires up the factory by wrapping the ten providers without calling any of them.
   */
  public static ProjectViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ProjectRepository> repositoryProvider,
      Provider<SavedProjectRepository> savedProjectRepositoryProvider,
      Provider<BinInfoRepository> binInfoRepositoryProvider,
      Provider<StringDao> stringDaoProvider, Provider<SectionDao> sectionDaoProvider,
      Provider<SymbolDao> symbolDaoProvider, Provider<ImportDao> importDaoProvider,
      Provider<RelocationDao> relocationDaoProvider, Provider<FunctionDao> functionDaoProvider) {
    return new ProjectViewModel_Factory(contextProvider, repositoryProvider, savedProjectRepositoryProvider, binInfoRepositoryProvider, stringDaoProvider, sectionDaoProvider, symbolDaoProvider, importDaoProvider, relocationDaoProvider, functionDaoProvider);
  }

  public static ProjectViewModel newInstance(Context context, ProjectRepository repository,
      SavedProjectRepository savedProjectRepository, BinInfoRepository binInfoRepository,
      StringDao stringDao, SectionDao sectionDao, SymbolDao symbolDao, ImportDao importDao,
      RelocationDao relocationDao, FunctionDao functionDao) {
    // Passes the arguments straight to the constructor; all ten types differ, so reordering them
    // would fail to compile.
    return new ProjectViewModel(context, repository, savedProjectRepository, binInfoRepository, stringDao, sectionDao, symbolDao, importDao, relocationDao, functionDao);
  }
}
