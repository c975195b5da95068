/*
 * Renders one row of the installed-plugin list: a text column on the left and a row of action
 * buttons on the right. Text and button visibility come from the plugin's manifest and its `ui`
 * options, with fallbacks when the manifest or its fields are missing. A tap on the row, toggle,
 * delete or open button passes the plugin to a click helper, together with the caller's shared
 * selection or pending-delete state or callbacks. The toggle and delete buttons are disabled while
 * `isWorking` is true.
 */
package top.melvodor.r2droid.feature.plugin

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R

@Composable
fun ColumnScope.PluginListItemContent(
    plugin: InstalledPlugin,
    selectedPlugin: MutableState<InstalledPlugin?>,
    onSetEnabled: (String, Boolean) -> Unit,
    isWorking: Boolean,
    onOpenPage: (String, PluginPage) -> Unit,
    context: Context,
    pendingDeletePlugin: MutableState<InstalledPlugin?>
) { Row(Modifier.fillMaxWidth().clickable { SelectPluginOnClick(plugin, selectedPlugin) }.padding(horizontal = 12.dp, vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
    // A null manifest falls back to default UI options and shows the plugin id as its name. The
    // description falls back from a non-blank description to a non-blank author, then to the
    // source URL. So a manifest with a blank description and author "x" shows "x".
    val manifest = plugin.manifest; val ui = manifest?.ui ?: PluginUiOptions(); val descriptionText = manifest?.description?.takeIf { it.isNotBlank() } ?: manifest?.author?.takeIf { it.isNotBlank() } ?: plugin.state.sourceUrl; val displayName = manifest?.name ?: plugin.state.id
    // The weight gives this column all width the buttons leave, so long text ellipsizes instead of
    // pushing the buttons off the row.
    Column(Modifier.weight(1f)) {
        Text(displayName, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("${plugin.state.id} @ ${plugin.state.version}", style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Shown only when the manifest asks for it; enabled uses the primary color, disabled the
        // muted variant.
        if (ui.showEnableStatus) { Text(if (plugin.state.enabled) stringResource(R.string.plugin_state_enabled) else stringResource(R.string.plugin_state_disabled), style = MaterialTheme.typography.bodySmall, color = if (plugin.state.enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant) }
        Text(descriptionText, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    Spacer(Modifier.width(8.dp))
    // Plugins bundled in the app's assets have no delete button
    val isPackagePlugin = plugin.state.sourceUrl.startsWith("asset://plugins/packages/", ignoreCase = true); val hasRunnableEntry = manifest?.entry?.let { it.page != null || it.terminal != null } ?: false
    Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        if (ui.showEnableToggle) IconButton(onClick = { SetPluginEnabledOnClick(onSetEnabled, plugin) }, enabled = !isWorking) { PluginToggleIcon(plugin) }
        if (!isPackagePlugin) IconButton(onClick = { DeletePluginOnClick(plugin, pendingDeletePlugin) }, enabled = !isWorking) { PluginDeleteIcon() }
        // Unlike toggle and delete, this button ignores `isWorking` and is gated only by having a
        // runnable entry.
        IconButton(onClick = { OpenPluginOnClick(plugin, onOpenPage, context) }, enabled = hasRunnableEntry) { PluginOpenIcon() }
    }
} }
