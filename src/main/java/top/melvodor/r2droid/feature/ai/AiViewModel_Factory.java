/*
 * Builds AiViewModel instances for Dagger from an AiRepository and a Context. Each of these is
 * pulled from its own provider at the moment get runs. create captures the two providers once.
 * newInstance is the plain constructor call that get delegates to, and it can be used without any
 * providers.
 */
package top.melvodor.r2droid.feature.ai;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.feature.ai.data.AiRepository;

public final class AiViewModel_Factory implements Factory<AiViewModel> {
  private final Provider<AiRepository> aiRepositoryProvider;

  private final Provider<Context> contextProvider;

  private AiViewModel_Factory(Provider<AiRepository> aiRepositoryProvider,
      Provider<Context> contextProvider) {
    this.aiRepositoryProvider = aiRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AiViewModel get() {
    // Both providers are resolved on every call, so each get produces a new view model.
    return newInstance(aiRepositoryProvider.get(), contextProvider.get());
  }

  public static AiViewModel_Factory create(Provider<AiRepository> aiRepositoryProvider,
      Provider<Context> contextProvider) {
    return new AiViewModel_Factory(aiRepositoryProvider, contextProvider);
  }

  public static AiViewModel newInstance(AiRepository aiRepository, Context context) {
    return new AiViewModel(aiRepository, context);
  }
}
