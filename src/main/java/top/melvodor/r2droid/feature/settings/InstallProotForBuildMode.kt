package top.melvodor.r2droid.feature.settings

import android.content.Context
import androidx.compose.runtime.State
import top.melvodor.r2droid.util.ProotInstaller

/**
 * Installs the PRoot environment with the selected build mode, then sets PRoot mode to
 * whether the install succeeded.
 */
suspend fun installProotForBuildMode(
    context: Context,
    alias: String,
    viewModel: SettingsViewModel,
    prootBuildMode: State<String>,
) {
    // Only the exact value "auto" takes the automatic path; any other mode string falls to the
    // manual install.
    val result = if (prootBuildMode.value == "auto") {
        ProotInstaller.install(context, alias)
    } else {
        ProotInstaller.installManual(context, alias)
    }
    viewModel.setUseProotMode(result.isSuccess)
}
