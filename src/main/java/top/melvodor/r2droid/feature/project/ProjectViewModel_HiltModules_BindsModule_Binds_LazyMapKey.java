/*
 * Keeps the ProjectViewModel class name as the string key for the binds map entry.
 */
package top.melvodor.r2droid.feature.project;

public final class ProjectViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProjectViewModel keepFieldType;

  public static String lazyClassKeyName = "top.melvodor.r2droid.feature.project.ProjectViewModel";
}
