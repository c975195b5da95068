/*
 * Creates SavedProjectRepository objects: get() fetches a Context from the stored provider at call
 * time and hands it to newInstance, which calls the repository constructor directly.
 */
package top.melvodor.r2droid.feature.project.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SavedProjectRepository_Factory implements Factory<SavedProjectRepository> {
  private final Provider<Context> contextProvider;

  private SavedProjectRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SavedProjectRepository get() {
    return newInstance(contextProvider.get());
  }

  public static SavedProjectRepository_Factory create(Provider<Context> contextProvider) {
    return new SavedProjectRepository_Factory(contextProvider);
  }

  /**
   * Static so code that already holds a Context can build the repository without a factory or
   * provider.
   */
  public static SavedProjectRepository newInstance(Context context) {
    return new SavedProjectRepository(context);
  }
}
