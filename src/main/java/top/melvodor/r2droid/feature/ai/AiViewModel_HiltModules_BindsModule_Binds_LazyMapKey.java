/*
 * Holds the fully qualified AiViewModel class name that serves as the lazy map key for the binds
 * entry.
 */
package top.melvodor.r2droid.feature.ai;

public final class AiViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "top.melvodor.r2droid.feature.ai.AiViewModel";

  static AiViewModel keepFieldType;
}
