package top.melvodor.r2droid.feature.settings

import android.content.Context
import androidx.compose.runtime.State
import top.melvodor.r2droid.util.ProotInstaller

/**
 * Turns PRoot mode on. If the environment is already ready it just flips the setting;
 * otherwise it runs the install with the rootfs alias the user selected and sets the
 * setting to whether that install succeeded.
 */
suspend fun enableProotMode(context: Context, viewModel: SettingsViewModel, prootRootfsAlias: State<String>) {
    if (ProotInstaller.isEnvironmentReady(context)) {
        viewModel.setUseProotMode(true)
    } else {
        // A failed install leaves PRoot mode off, so the setting is only on when the environment
        // is ready.
        val result = ProotInstaller.install(context, prootRootfsAlias.value)
        viewModel.setUseProotMode(result.isSuccess)
    }
}
