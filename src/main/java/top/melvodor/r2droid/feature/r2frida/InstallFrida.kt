/*
 * Suspending wrapper that calls R2FridaInstaller.install with the China-source flag's value as it
 * stands when called.
 */
package top.melvodor.r2droid.feature.r2frida

import android.content.Context
import androidx.compose.runtime.MutableState
import top.melvodor.r2droid.util.R2FridaInstaller

internal suspend fun installFrida(context: Context, useChinaSource: MutableState<Boolean>) {
    R2FridaInstaller.install(context, useChinaSource.value)
}
