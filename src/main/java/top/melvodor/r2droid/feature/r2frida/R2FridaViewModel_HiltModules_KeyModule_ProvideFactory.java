/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean: create() returns one shared
 * instance, and get() boxes the delegated true result.
 */
package top.melvodor.r2droid.feature.r2frida;

import dagger.internal.Factory;

public final class R2FridaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static R2FridaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return R2FridaViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class delays building INSTANCE until create() first touches it, using JVM class
   * initialization for one-time setup.
   */
  private static final class InstanceHolder {
    static final R2FridaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new R2FridaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
