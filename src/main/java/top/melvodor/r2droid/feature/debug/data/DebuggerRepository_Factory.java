/*
 * Supplies DebuggerRepository instances through Dagger's Factory interface: one shared factory
 * instance serves every caller, and each get() builds a new repository with no arguments.
 */
package top.melvodor.r2droid.feature.debug.data;

import dagger.internal.Factory;

public final class DebuggerRepository_Factory implements Factory<DebuggerRepository> {
  @Override
  public DebuggerRepository get() {
    return newInstance();
  }

  public static DebuggerRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DebuggerRepository newInstance() {
    return new DebuggerRepository();
  }

  /**
   * The holder class delays creating the shared factory until create() first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final DebuggerRepository_Factory INSTANCE = new DebuggerRepository_Factory();
  }
}
