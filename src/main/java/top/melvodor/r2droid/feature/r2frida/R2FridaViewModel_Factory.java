/*
 * Supplies R2FridaViewModel objects: create() wraps a Context provider, and each get() fetches a
 * Context and builds a fresh view model through newInstance, keeping no instance between calls.
 */
package top.melvodor.r2droid.feature.r2frida;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * A Dagger {@link Factory} that creates {@link R2FridaViewModel} instances.
 */
public final class R2FridaViewModel_Factory implements Factory<R2FridaViewModel> {
  private final Provider<Context> contextProvider;

  private R2FridaViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public R2FridaViewModel get() {
    // The provider is queried here, not in the constructor, so the Context is resolved only when a
    // view model is requested.
    return newInstance(contextProvider.get());
  }

  public static R2FridaViewModel_Factory create(Provider<Context> contextProvider) {
    return new R2FridaViewModel_Factory(contextProvider);
  }

  public static R2FridaViewModel newInstance(Context context) {
    return new R2FridaViewModel(context);
  }
}
