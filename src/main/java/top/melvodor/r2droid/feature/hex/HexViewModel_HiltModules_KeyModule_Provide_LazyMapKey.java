/*
 * Keeps the HexViewModel class name as the string key for the key-module map entry.
 */
package top.melvodor.r2droid.feature.hex;

public final class HexViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HexViewModel keepFieldType;

  public static String lazyClassKeyName = "top.melvodor.r2droid.feature.hex.HexViewModel";
}
