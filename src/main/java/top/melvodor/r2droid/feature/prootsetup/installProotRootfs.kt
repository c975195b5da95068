/*
 * Runs the automatic or manual ProotInstaller install for the chosen rootfs, based on the current
 * mode, without saving the alias or mode to settings.
 */
package top.melvodor.r2droid.feature.prootsetup

import android.content.Context

import androidx.compose.runtime.MutableState

import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.util.ProotInstaller
import top.melvodor.r2droid.util.ProotRootfsOption

internal suspend fun installProotRootfs(
  context: Context,
  selectedRootfs: ProotRootfsOption,
  selectedMode: MutableState<ProotSetupMode>,
) {
  val result = if (selectedMode.value == ProotSetupMode.AUTO) {
    ProotInstaller.install(context, selectedRootfs.alias)
  } else {
    ProotInstaller.installManual(context, selectedRootfs.alias)
  }
  // Success turns proot mode on; failure keeps the previous setting rather than turning it off.
  SettingsManager.useProotMode = result.isSuccess || SettingsManager.useProotMode
}
