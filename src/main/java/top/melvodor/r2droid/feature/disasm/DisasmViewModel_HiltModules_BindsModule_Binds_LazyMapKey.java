/*
 * Keeps the DisasmViewModel class name as the string key for the binds map entry.
 */
package top.melvodor.r2droid.feature.disasm;

public final class DisasmViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DisasmViewModel keepFieldType;

  public static String lazyClassKeyName = "top.melvodor.r2droid.feature.disasm.DisasmViewModel";
}
