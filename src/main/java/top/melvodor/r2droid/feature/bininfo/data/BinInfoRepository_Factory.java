/*
 * Assembles BinInfoRepository for Dagger from the r2 data source and six DAOs, for strings,
 * sections, symbols, imports, relocations and functions. create stores the seven providers. get
 * resolves all of them at call time and passes the results to newInstance in the order of the
 * repository constructor's parameters. Nothing is cached here: each get builds a new repository,
 * and whether its dependencies are shared depends on the providers passed in.
 */
package top.melvodor.r2droid.feature.bininfo.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.core.data.db.FunctionDao;
import top.melvodor.r2droid.core.data.db.ImportDao;
import top.melvodor.r2droid.core.data.db.RelocationDao;
import top.melvodor.r2droid.core.data.db.SectionDao;
import top.melvodor.r2droid.core.data.db.StringDao;
import top.melvodor.r2droid.core.data.db.SymbolDao;
import top.melvodor.r2droid.core.data.source.R2DataSource;

public final class BinInfoRepository_Factory implements Factory<BinInfoRepository> {
  private final Provider<R2DataSource> r2DataSourceProvider;

  private final Provider<StringDao> stringDaoProvider;

  private final Provider<SectionDao> sectionDaoProvider;

  private final Provider<SymbolDao> symbolDaoProvider;

  private final Provider<ImportDao> importDaoProvider;

  private final Provider<RelocationDao> relocationDaoProvider;

  private final Provider<FunctionDao> functionDaoProvider;

  /**
   * Private, so instances come only from create.
   */
  private BinInfoRepository_Factory(Provider<R2DataSource> r2DataSourceProvider,
      Provider<StringDao> stringDaoProvider, Provider<SectionDao> sectionDaoProvider,
      Provider<SymbolDao> symbolDaoProvider, Provider<ImportDao> importDaoProvider,
      Provider<RelocationDao> relocationDaoProvider, Provider<FunctionDao> functionDaoProvider) {
    this.r2DataSourceProvider = r2DataSourceProvider;
    this.stringDaoProvider = stringDaoProvider;
    this.sectionDaoProvider = sectionDaoProvider;
    this.symbolDaoProvider = symbolDaoProvider;
    this.importDaoProvider = importDaoProvider;
    this.relocationDaoProvider = relocationDaoProvider;
    this.functionDaoProvider = functionDaoProvider;
  }

  @Override
  public BinInfoRepository get() {
    // Calls each provider exactly once per get, in parameter order. A provider that builds new
    // objects therefore gives each repository its own dependency, while a provider that returns a
    // shared object gives every repository that same object.
    return newInstance(r2DataSourceProvider.get(), stringDaoProvider.get(), sectionDaoProvider.get(), symbolDaoProvider.get(), importDaoProvider.get(), relocationDaoProvider.get(), functionDaoProvider.get());
  }

  public static BinInfoRepository_Factory create(Provider<R2DataSource> r2DataSourceProvider,
      Provider<StringDao> stringDaoProvider, Provider<SectionDao> sectionDaoProvider,
      Provider<SymbolDao> symbolDaoProvider, Provider<ImportDao> importDaoProvider,
      Provider<RelocationDao> relocationDaoProvider, Provider<FunctionDao> functionDaoProvider) {
    return new BinInfoRepository_Factory(r2DataSourceProvider, stringDaoProvider, sectionDaoProvider, symbolDaoProvider, importDaoProvider, relocationDaoProvider, functionDaoProvider);
  }

  /**
   * Builds the repository directly from dependencies that are already built, with no provider
   * lookup, and get relies on it for the actual construction.
   */
  public static BinInfoRepository newInstance(R2DataSource r2DataSource, StringDao stringDao,
      SectionDao sectionDao, SymbolDao symbolDao, ImportDao importDao,
      RelocationDao relocationDao, FunctionDao functionDao) {
    return new BinInfoRepository(r2DataSource, stringDao, sectionDao, symbolDao, importDao, relocationDao, functionDao);
  }
}
