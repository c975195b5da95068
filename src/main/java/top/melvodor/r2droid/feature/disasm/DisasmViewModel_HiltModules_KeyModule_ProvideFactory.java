/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean, so the DisasmViewModel key entry
 * comes from one shared factory instance.
 */
package top.melvodor.r2droid.feature.disasm;

import dagger.internal.Factory;

public final class DisasmViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the constant true returned by provide().
    return provide();
  }

  public static DisasmViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DisasmViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created on first access through create().
   */
  private static final class InstanceHolder {
    static final DisasmViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DisasmViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
