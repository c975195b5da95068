/*
 * Holds the AiViewModel class name that keys KeyModule's boolean entry, matching the binds entry.
 */
package top.melvodor.r2droid.feature.ai;

public final class AiViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "top.melvodor.r2droid.feature.ai.AiViewModel";

  static AiViewModel keepFieldType;
}
