package top.melvodor.r2droid.feature.r2frida;

/**
 * The lazy map key for {@link R2FridaViewModel} used in {@link R2FridaViewModel_HiltModules.KeyModule}.
 */
public final class R2FridaViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static R2FridaViewModel keepFieldType;

  /**
   * Must stay equal to R2FridaViewModel's full name if it moves or is renamed.
   */
  public static String lazyClassKeyName = "top.melvodor.r2droid.feature.r2frida.R2FridaViewModel";
}
