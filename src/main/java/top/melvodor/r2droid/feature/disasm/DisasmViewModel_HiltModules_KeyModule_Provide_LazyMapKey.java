/*
 * Keeps the DisasmViewModel class name as the string key for the key-module map entry.
 */
package top.melvodor.r2droid.feature.disasm;

public final class DisasmViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DisasmViewModel keepFieldType;

  public static String lazyClassKeyName = "top.melvodor.r2droid.feature.disasm.DisasmViewModel";
}
