/*
 * Chooses whether setup calls ProotInstaller's automatic or manual install.
 */
package top.melvodor.r2droid.feature.prootsetup

internal enum class ProotSetupMode {
  AUTO,
  MANUAL,
}
