package top.melvodor.r2droid.feature.search;

/**
 * The lazy map key for {@link SearchViewModel} used in {@link SearchViewModel_HiltModules.KeyModule}.
 */
public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SearchViewModel keepFieldType;

  /**
   * Must stay equal to SearchViewModel's full name if it moves or is renamed.
   */
  public static String lazyClassKeyName = "top.melvodor.r2droid.feature.search.SearchViewModel";
}
