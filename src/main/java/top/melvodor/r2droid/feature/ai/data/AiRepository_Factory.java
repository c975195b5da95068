/*
 * Gives Dagger a single shared factory that creates a new AiRepository with the no-argument
 * constructor on every get call. The factory itself keeps no state.
 */
package top.melvodor.r2droid.feature.ai.data;

import dagger.internal.Factory;

public final class AiRepository_Factory implements Factory<AiRepository> {
  @Override
  public AiRepository get() {
    return newInstance();
  }

  public static AiRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AiRepository newInstance() {
    return new AiRepository();
  }

  /**
   * The nested holder class defers creating the shared factory until create is first called.
   */
  private static final class InstanceHolder {
    static final AiRepository_Factory INSTANCE = new AiRepository_Factory();
  }
}
