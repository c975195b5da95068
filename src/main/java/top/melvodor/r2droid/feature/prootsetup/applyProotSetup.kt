/*
 * Saves the chosen rootfs alias and build mode to settings, then runs the matching ProotInstaller
 * install with its third argument set to true.
 */
package top.melvodor.r2droid.feature.prootsetup

import android.content.Context

import androidx.compose.runtime.MutableState

import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.util.ProotInstaller
import top.melvodor.r2droid.util.ProotRootfsOption

internal suspend fun applyProotSetup(
  selectedRootfs: ProotRootfsOption,
  context: Context,
  selectedMode: MutableState<ProotSetupMode>,
) {
  SettingsManager.prootRootfsAlias = selectedRootfs.alias
  // The mode is stored as the lowercase string "auto" or "manual", not as the enum name.
  SettingsManager.prootBuildMode = if (selectedMode.value == ProotSetupMode.AUTO) "auto" else "manual"
  val result = if (selectedMode.value == ProotSetupMode.AUTO) {
    ProotInstaller.install(context, selectedRootfs.alias, true)
  } else {
    ProotInstaller.installManual(context, selectedRootfs.alias, true)
  }
  // A successful install switches proot mode on; a failed one leaves any earlier true value as it
  // was.
  SettingsManager.useProotMode = result.isSuccess || SettingsManager.useProotMode
}
