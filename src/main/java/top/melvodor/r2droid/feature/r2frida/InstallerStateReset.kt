/*
 * Serves as a DisposableEffect result, so disposing the effect resets R2FridaInstaller's state.
 */
package top.melvodor.r2droid.feature.r2frida

import androidx.compose.runtime.DisposableEffectResult
import top.melvodor.r2droid.util.R2FridaInstaller

internal class InstallerStateReset : DisposableEffectResult {
    override fun dispose() {
        R2FridaInstaller.resetState()
    }
}
