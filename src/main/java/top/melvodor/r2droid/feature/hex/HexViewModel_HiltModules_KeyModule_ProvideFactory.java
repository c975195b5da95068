/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean, served by one shared factory
 * instance.
 */
package top.melvodor.r2droid.feature.hex;

import dagger.internal.Factory;

public final class HexViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the constant true returned by provide().
    return provide();
  }

  public static HexViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HexViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created on first access through create().
   */
  private static final class InstanceHolder {
    static final HexViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HexViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
