/*
 * Supplies R2PipeDataSource objects to Dagger through one shared, stateless factory. Every get
 * call builds a fresh data source with the no-argument constructor, because nothing is cached
 * here.
 */
package top.melvodor.r2droid.core.data.source;

import dagger.internal.Factory;

public final class R2PipeDataSource_Factory implements Factory<R2PipeDataSource> {
  @Override
  public R2PipeDataSource get() {
    return newInstance();
  }

  public static R2PipeDataSource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static R2PipeDataSource newInstance() {
    return new R2PipeDataSource();
  }

  private static final class InstanceHolder {
    static final R2PipeDataSource_Factory INSTANCE = new R2PipeDataSource_Factory();
  }
}
