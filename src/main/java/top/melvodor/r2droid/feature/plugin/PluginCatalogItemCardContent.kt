/*
 * Renders one plugin catalog entry as a row: the plugin name with a description that can be
 * expanded, and beside it either an install, update or reinstall button or a progress spinner. The
 * per-plugin expand and overflow flags live in the caller's SnapshotStateMaps, keyed by plugin id,
 * so they outlive this object. The description's layout callback writes the overflow flag, and
 * that flag decides whether the toggle button shows on the next composition. A button click calls
 * onUpdate, calls onInstall for a compatible entry, or stores the entry with its verdict in
 * pendingIncompatibleInstall for the caller to handle.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R

/**
 * Holds no state of its own; every mutable value is a map or MutableState passed in, so a new
 * instance per composition reads and writes the same shared flags.
 */
internal class PluginCatalogItemCardContent(
    private val item: PluginCatalogItem,
    private val installProgress: Map<String, Float>,
    private val onUpdate: (String) -> Unit,
    private val onInstall: (PluginIndexEntry) -> Unit,
    private val isWorking: Boolean,
    private val expandedDescriptions: SnapshotStateMap<String, Boolean>,
    private val expandableDescriptions: SnapshotStateMap<String, Boolean>,
    private val pendingIncompatibleInstall: MutableState<Pair<PluginIndexEntry, PluginVersionCompatibility>?>,
) {

    // Records whether the collapsed description overflows, so the expand button can be shown.
    private fun recordDescriptionOverflow(
        expanded: Boolean,
        expandableDescriptions: SnapshotStateMap<String, Boolean>,
        id: String,
    ): (TextLayoutResult) -> Unit {
        // Writes only while collapsed, so the expanded layout cannot overwrite the value measured
        // at one line, which would hide the collapse button.
        return { result -> if (!expanded) expandableDescriptions[id] = result.hasVisualOverflow }
    }

    private fun expandToggle(
        expandedDescriptions: SnapshotStateMap<String, Boolean>,
        id: String,
        expanded: Boolean,
    ): () -> Unit {
        return {
            // Flips the value captured at creation; the remember at the call site is keyed on
            // isExpanded, so a fresh lambda with the new value replaces this one after each
            // toggle.
            expandedDescriptions[id] = !expanded
        }
    }

    private fun installOrUpdate(
        item: PluginCatalogItem,
        hasUpgrade: Boolean,
        onUpdate: (String) -> Unit,
        onInstall: (PluginIndexEntry) -> Unit,
        pendingIncompatibleInstall: MutableState<Pair<PluginIndexEntry, PluginVersionCompatibility>?>,
    ): () -> Unit {
        return {
            // The update path goes straight to onUpdate with the id and skips the API
            // compatibility check that a fresh install gets.
            if (hasUpgrade) {
                onUpdate(item.indexEntry.id)
            } else {
                val entry = item.indexEntry
                // Compares the entry's declared apiVersion against the app's PLUGIN_API_VERSION.
                val compatibility = resolvePluginVersionCompatibility(entry.apiVersion, PLUGIN_API_VERSION)
                // An incompatible verdict parks the entry and verdict in
                // pendingIncompatibleInstall instead of installing.
                if (compatibility.compatible) onInstall(entry)
                else pendingIncompatibleInstall.value = entry to compatibility
            }
        }
    }

    /**
     * CircularProgressIndicator takes a lambda, so the fixed value is wrapped, and the remember
     * keyed on progress builds a new lambda for each new value.
     */
    private fun progressProvider(value: Float): () -> Float = { value }

    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") cardScope: ColumnScope) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(text = item.indexEntry.name, style = MaterialTheme.typography.titleMedium)
                val id = item.indexEntry.id
                // A blank description, even one of only spaces, shows the plugin id instead.
                val desc = item.indexEntry.description.ifBlank { id }
                // An id missing from either map reads as false, because null == true is false, so
                // new items start collapsed and with no toggle.
                val isExpanded = expandedDescriptions[id] == true
                val isOverflow = expandableDescriptions[id] == true
                val onDescriptionLayout = remember(isExpanded, id) { recordDescriptionOverflow(isExpanded, expandableDescriptions, id) }
                Text(
                    text = desc,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 1,
                    overflow = TextOverflow.Ellipsis,
                    onTextLayout = onDescriptionLayout,
                )
                // The toggle appears only after a collapsed layout has reported overflow, so a
                // short description never gets an expand button.
                if (isOverflow) {
                    val onToggle = remember(id, isExpanded) { expandToggle(expandedDescriptions, id, isExpanded) }
                    TextButton(
                        onClick = onToggle,
                        modifier = Modifier.padding(top = 2.dp),
                    ) {
                        Icon(
                            imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
                        Text(
                            text = stringResource(if (isExpanded) R.string.plugin_desc_collapse else R.string.plugin_desc_expand),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            val installedVersion = item.installed?.state?.version
            val hasUpgrade = item.hasUpgrade
            // For example, an installed plugin with hasUpgrade true shows the update label, and
            // one with no newer version shows reinstall. A null installed version shows install
            // whatever hasUpgrade says, though a click still goes by hasUpgrade.
            val installLabel = when {
                installedVersion == null -> stringResource(R.string.plugin_install)
                hasUpgrade -> stringResource(R.string.plugin_update)
                else -> stringResource(R.string.plugin_reinstall)
            }
            val progress = installProgress[item.indexEntry.id]
            // While installProgress has an entry for this id, the spinner replaces the button, so
            // this card cannot start a second install.
            if (progress != null) {
                Box(Modifier.size(40.dp).padding(4.dp), contentAlignment = Alignment.Center) {
                    val onProgress = remember(progress) { progressProvider(progress) }
                    CircularProgressIndicator(
                        progress = onProgress,
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 2.dp,
                    )
                }
            } else {
                // pendingIncompatibleInstall is left out of the keys because it is a fixed
                // MutableState whose value is written at click time.
                val onInstallAction = remember(item, hasUpgrade, onUpdate, onInstall) {
                    installOrUpdate(item, hasUpgrade, onUpdate, onInstall, pendingIncompatibleInstall)
                }
                // Disabled for all cards while isWorking is true.
                Button(
                    onClick = onInstallAction,
                    enabled = !isWorking,
                ) {
                    Icon(Icons.Default.Download, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(text = installLabel)
                }
            }
        }
    }
}
