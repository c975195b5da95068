/*
 * A factory for the key module's Boolean: get and provide both return KeyModule.provide(), and
 * create hands out one shared instance, made on first use through InstanceHolder.
 */
package top.melvodor.r2droid.feature.project;

import dagger.internal.Factory;

public final class ProjectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProjectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProjectViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ProjectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProjectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
