/*
 * Draws a power icon whose tint shows whether the plugin is enabled.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.melvodor.r2droid.R

internal class PluginListTabIconContent(
    private val plugin: InstalledPlugin,
) {
    /**
     * Must be called from composition, since it reads theme colors and a string resource.
     */
    @Composable
    fun invoke() {
        Icon(
            imageVector = Icons.Default.PowerSettingsNew,
            contentDescription = stringResource(R.string.plugin_enabled),
            tint = if (plugin.state.enabled) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}
