/*
 * Builds ProjectRepository objects for Dagger: get() asks the stored AiRepository provider for a
 * value on every call and passes it to newInstance, so no repository is cached in this factory.
 */
package top.melvodor.r2droid.feature.project.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.feature.ai.data.AiRepository;

public final class ProjectRepository_Factory implements Factory<ProjectRepository> {
  private final Provider<AiRepository> aiRepositoryProvider;

  private ProjectRepository_Factory(Provider<AiRepository> aiRepositoryProvider) {
    this.aiRepositoryProvider = aiRepositoryProvider;
  }

  @Override
  public ProjectRepository get() {
    return newInstance(aiRepositoryProvider.get());
  }

  /**
   * Only way to obtain a factory, since the constructor is private; the provider is stored but not
   * called until get().
   */
  public static ProjectRepository_Factory create(Provider<AiRepository> aiRepositoryProvider) {
    return new ProjectRepository_Factory(aiRepositoryProvider);
  }

  public static ProjectRepository newInstance(AiRepository aiRepository) {
    return new ProjectRepository(aiRepository);
  }
}
