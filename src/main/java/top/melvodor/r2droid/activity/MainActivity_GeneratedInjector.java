/*
 * Declares the method through which a MainActivity instance receives its injected fields.
 */
package top.melvodor.r2droid.activity;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
