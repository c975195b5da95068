/*
 * Builds the Material theme from the stored darkMode preference and declares a monospace font
 * local, whose default applies wherever no value is provided.
 */
package top.melvodor.r2droid.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily
import top.melvodor.r2droid.core.data.prefs.SettingsManager

/** The font of addresses, bytes and code. */
val LocalAppFont = staticCompositionLocalOf { FontFamily.Monospace }

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // "dark" and "light" force a scheme; any other value follows the system. The preference is
    // read during composition, so a change shows only once AppTheme recomposes.
    MaterialTheme(
        colorScheme = when (SettingsManager.darkMode) {
            "dark" -> darkColorScheme()
            "light" -> lightColorScheme()
            else -> if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()
        },
        content = content
    )
}
