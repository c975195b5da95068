/*
 * Builds the plugin manager screen from the flows in PluginManager. The screen has a single
 * LazyColumn that holds the status text, installed plugins, catalog entries with install progress,
 * repository sources, developer mode controls and the log lines. A button either launches a
 * suspend action in this composable's coroutine scope or sets a local state holder. A non-null
 * holder opens a dialog, and the dialogs are drawn after the list. Choosing a plugin page makes
 * the screen return early and show only that page, until back clears it. The top-level helpers
 * take loosely typed callbacks and state, cast them to their real types, and hand them to the
 * typed list item builders.
 */
package top.melvodor.r2droid.feature.plugin

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.plugin.ComposableSingletonsPluginManagerScreenKt as S

/**
 * Returns a column-scoped lambda that draws one installed plugin item. The star-projected holders
 * are cast to MutableState<InstalledPlugin?> without a runtime check, so callers must pass holders
 * that really store InstalledPlugin values. Otherwise the mistake only shows up as a
 * ClassCastException when a value is read.
 */
@Suppress("UNCHECKED_CAST")
fun InstalledPluginCardContent(
    plugin: InstalledPlugin, selectedPluginState: MutableState<*>, onSetEnabled: (Any?, Any?) -> Unit, isWorking: Boolean,
    onOpenPage: (Any?, Any?) -> Unit, context: Context, pendingDeletePluginState: MutableState<*>,
): @Composable ColumnScope.() -> Unit = {
    PluginListItemContent(
        plugin, selectedPluginState as MutableState<InstalledPlugin?>, onSetEnabled, isWorking, onOpenPage, context,
        pendingDeletePluginState as MutableState<InstalledPlugin?>
    )
}

/**
 * Builds the catalog card content and invokes it at once on the receiving ColumnScope. The
 * returned lambda therefore draws the card wherever it is called inside a column. The map and
 * state casts are unchecked, just as in InstalledPluginCardContent.
 */
@Suppress("UNCHECKED_CAST")
fun CatalogItemCardContent(
    item: PluginCatalogItem, installProgress: Map<*, *>, onUpdate: (Any?) -> Unit, onInstall: (Any?) -> Unit, isWorking: Boolean,
    expandedDescriptions: SnapshotStateMap<*, *>, expandableDescriptions: SnapshotStateMap<*, *>, pendingIncompatibleInstallState: MutableState<*>,
): @Composable ColumnScope.() -> Unit = {
    PluginCatalogItemCardContent(
        item, installProgress as Map<String, Float>, onUpdate, onInstall, isWorking,
        expandedDescriptions as SnapshotStateMap<String, Boolean>, expandableDescriptions as SnapshotStateMap<String, Boolean>,
        pendingIncompatibleInstallState as MutableState<Pair<PluginIndexEntry, PluginVersionCompatibility>?>
    ).invoke(this)
}

/**
 * Each OnClick helper builds the matching list-tab action and invokes it immediately. Calling the
 * helper performs the click; it does not return a handler.
 */
fun SelectPluginOnClick(plugin: InstalledPlugin, selected: MutableState<InstalledPlugin?>) = PluginListTabSelectAction(plugin, selected)()
fun SetPluginEnabledOnClick(onSetEnabled: (String, Boolean) -> Unit, plugin: InstalledPlugin) = PluginListTabSetEnabledAction(onSetEnabled, plugin)()
fun DeletePluginOnClick(plugin: InstalledPlugin, pending: MutableState<InstalledPlugin?>) = PluginListTabDeleteAction(plugin, pending)()
fun OpenPluginOnClick(plugin: InstalledPlugin, onOpenPage: (String, PluginPage) -> Unit, context: Context) =
    PluginListTabOpenAction(plugin, onOpenPage, context)()

/**
 * Calls the icon content directly, so it draws inside the caller's composition.
 */
@Composable fun PluginToggleIcon(plugin: InstalledPlugin) = PluginListTabIconContent(plugin).invoke()
@Composable fun PluginDeleteIcon() = S.uninstallIcon()
@Composable fun PluginOpenIcon() = S.openPageIcon()

/** A tree Uri of the external storage provider as a filesystem path; other Uris as they are. */
private fun treeUriToPath(uri: Uri): String {
    // getTreeDocumentId throws for a Uri that is not a document tree, and runCatching turns that
    // into null. In that case the function returns the Uri's path, or the whole Uri string when it
    // has no path.
    val id = runCatching { DocumentsContract.getTreeDocumentId(uri) }.getOrNull() ?: return uri.path ?: uri.toString()
    // The tree id is split at its first colon. For example, "primary:Download/x" gives the volume
    // "primary" and the relative part "Download/x". An id with no colon gives an empty relative
    // part.
    val (volume, rel) = id.substringBefore(':') to id.substringAfter(':', "")
    // Any volume other than "primary" is placed under /storage. For example, "SD01:dir" becomes
    // "/storage/SD01/dir".
    val base = if (volume == "primary") Environment.getExternalStorageDirectory().path else "/storage/$volume"
    // An empty relative part yields the volume root itself, with no trailing slash.
    return if (rel.isEmpty()) base else "$base/$rel"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PluginManagerScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each collectAsState subscribes to a PluginManager flow, and every emission recomposes this
    // screen with the new value.
    val installed by PluginManager.installed.collectAsState()
    val catalog by PluginManager.catalog.collectAsState()
    val sources by PluginManager.repositorySources.collectAsState()
    val progress by PluginManager.installProgress.collectAsState()
    val isWorking by PluginManager.isWorking.collectAsState()
    val status by PluginManager.status.collectAsState()
    val logs by PluginManager.logs.collectAsState()
    val dev by PluginManager.developerConfig.collectAsState()
    // remember keeps these holders across recompositions, but they are lost when the screen leaves
    // composition. A non-null pendingDelete, pendingIncompatible, editingRepo or pendingRemoveRepo
    // opens its dialog below, and setting it back to null closes that dialog.
    val selectedPlugin = remember { mutableStateOf<InstalledPlugin?>(null) }
    val pendingDelete = remember { mutableStateOf<InstalledPlugin?>(null) }
    val pendingIncompatible = remember { mutableStateOf<Pair<PluginIndexEntry, PluginVersionCompatibility>?>(null) }
    // These two maps are keyed by String and passed unchanged to every catalog card, so the cards
    // share them across the list.
    val expanded = remember { mutableStateMapOf<String, Boolean>() }
    val expandable = remember { mutableStateMapOf<String, Boolean>() }
    val sourceInput = remember { mutableStateOf("") }
    val editingRepo = remember { mutableStateOf<String?>(null) }
    val editingInput = remember { mutableStateOf("") }
    val pendingRemoveRepo = remember { mutableStateOf<String?>(null) }
    // While this is non-null, the screen renders only that plugin's page and skips the list and
    // all dialogs.
    var openPage by remember { mutableStateOf<Pair<String, PluginPage>?>(null) }
    val creating = remember { mutableStateOf(false) }
    // run launches the action in the screen's scope and passes it the launched coroutine's own
    // scope. Any running action is cancelled if the screen leaves composition.
    val run: (suspend (CoroutineScope) -> Unit) -> Unit = { action -> scope.launch { action(this) } }
    // A cancelled picker returns a null Uri, so nothing is installed.
    val zipPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let { run(InstallFromZipAction(it)) } }
    // The chosen tree Uri is turned into a filesystem path before it is stored as the workspace.
    val workspacePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let { run(SetWorkspaceDirAction(treeUriToPath(it))) }
    }
    // A Unit key makes the catalog refresh run once, when the screen first enters composition, and
    // not on later recompositions.
    LaunchedEffect(Unit) { refreshPluginCatalog() }

    // The return below stops the list and dialogs from being composed while a page is open. Their
    // state holders keep their values and take effect again once openPage is cleared.
    openPage?.let { (id, page) ->
        BackHandler { openPage = null }
        Scaffold(topBar = {
            TopAppBar(title = { Text(installed.firstOrNull { it.state.id == id }?.manifest?.name ?: id) },
                navigationIcon = { IconButton(onClick = { openPage = null }, content = S.pageBackIcon) })
        }) { pad -> Column(Modifier.padding(pad).fillMaxSize()) { PluginPageRenderer(id, page) } }
        return
    }

    // These callbacks take Any? so they fit the card helper signatures, and they cast back to the
    // real types. A wrongly typed argument throws ClassCastException when the callback runs.
    val onSetEnabled: (Any?, Any?) -> Unit = { id, enabled -> run(SetPluginEnabledAction(id as String, enabled as Boolean)) }
    val onOpenPage: (Any?, Any?) -> Unit = { id, page -> openPage = id as String to page as PluginPage }
    // Unlike the other callbacks, install calls installPlugin directly rather than going through
    // run. The incompatible-version dialog also reuses this same path.
    val onInstall: (Any?) -> Unit = { entry -> scope.launch { installPlugin(entry as PluginIndexEntry) } }
    val onUpdate: (Any?) -> Unit = { id -> run(UpdatePluginAction(id as String)) }
    Scaffold(topBar = {
        TopAppBar(title = S.pluginsTitle, navigationIcon = { IconButton(onClick = onBack, content = S.screenBackIcon) },
            actions = { IconButton(onClick = { scope.launch { refreshPluginCatalog() } }, enabled = !isWorking, content = S.refreshIcon) })
    }) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (status.isNotEmpty()) item { Text(status, style = MaterialTheme.typography.bodySmall) }
            item(content = S.installedTitle)
            // Installed items are keyed by plugin id. LazyColumn rejects duplicate keys, so two
            // installed plugins with the same id would make the list throw.
            items(installed.size, PluginListTabItemKey({ (it as InstalledPlugin).state.id }, installed), PluginListTabContentType(PluginListTabDefaultContentType, installed)) { i ->
                InstalledItemContent(installed, selectedPlugin, onSetEnabled, isWorking, onOpenPage, context, pendingDelete).invoke(this, i)
            }
            item(content = S.catalogTitle)
            // The "catalog:" prefix keeps a catalog key distinct from the installed key of the
            // same plugin id within this one LazyColumn. The !! asserts that the key function
            // never returns null.
            items(catalog.size, { ItemKeyFunction({ "catalog:" + (it as PluginCatalogItem).indexEntry.id }, catalog)(it)!! },
                ItemContentTypeFunction(NullContentType, catalog)) { i ->
                CatalogItemContent(catalog, progress, onUpdate, onInstall, isWorking, expanded, expandable, pendingIncompatible).invoke(this, i)
            }
            item(content = S.repositoriesTitle)
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(sourceInput.value, { sourceInput.value = it }, Modifier.weight(1f), label = S.addSourceHintField, singleLine = true)
                    // The action receives the input holder itself, not a copy of its text. The
                    // button stays disabled while the input is blank.
                    TextButton(onClick = { run(AddRepositorySourceAction(sourceInput)) }, enabled = sourceInput.value.isNotBlank(), content = S.addSourceText)
                }
            }
            // Source keys are prefixed with "source:". Two identical source strings would produce
            // duplicate keys.
            items(sources.size, { "source:" + sources[it] }) { i ->
                val repo = sources[i]
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(repo, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    // The edit action records the repo and fills the edit holders, which opens the
                    // edit dialog below.
                    IconButton(onClick = SelectRepoForEditAction(repo, editingRepo, editingInput), content = S.editSourceIcon)
                    IconButton(onClick = RemovePendingRepoAction(repo, pendingRemoveRepo), content = S.removeSourceIcon)
                }
            }
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The picker accepts files typed either as ZIP or as generic binary data.
                    OutlinedButton(onClick = { zipPicker.launch(arrayOf("application/zip", "application/octet-stream")) }, enabled = !isWorking, content = S.installZipButton)
                    OutlinedButton(onClick = { scope.launch { resetRepositorySources() } }, content = S.restoreDefaultSourcesButton)
                }
            }
            item {
                Column {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.plugin_developer_mode), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        // The switch shows dev.enabled, so it only flips once the developer config
                        // flow emits the new value.
                        Switch(dev.enabled, { scope.launch { setDeveloperMode(it) } })
                    }
                    // The workspace path and the creation buttons appear only in developer mode.
                    // Create plugin stays disabled until a workspace directory has been chosen.
                    if (dev.enabled) {
                        dev.workspaceDir?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Passing null opens the tree picker without a suggested starting
                            // location.
                            OutlinedButton(onClick = { workspacePicker.launch(null) }, content = S.selectWorkspaceText)
                            Button(onClick = { creating.value = true }, enabled = dev.workspaceDir != null, content = S.createPluginText)
                        }
                    }
                }
            }
            item(content = S.logsTitleRow)
            // Log lines may repeat, so each key carries the line's position too.
            val logKeys = LogsTabKeySelector({ "log:$it" }, logs.mapIndexed { i, l -> "$i $l" })
            items(logs.size, { logKeys(it) }, LogsTabContentTypeSelector(LogsTabDefaultContentType, logs)) { i ->
                LogsTabItemContent(logs).invoke(this, i)
            }
        }
    }

    // Each confirm clears its holder before launching the work, so the dialog closes immediately
    // instead of staying open while the action runs.
    pendingDelete.value?.let { plugin ->
        AlertDialog(onDismissRequest = { pendingDelete.value = null }, title = S.uninstallConfirmTitle,
            text = { Text(plugin.manifest?.name ?: plugin.state.id) },
            confirmButton = { TextButton(onClick = { pendingDelete.value = null; run(DeletePluginAction(plugin.state.id)) }, content = S.uninstallButtonText) },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }, content = S.uninstallCancelText) })
    }
    // The message shows an empty minimum when the catalog entry names none. Confirming hands the
    // entry to onInstall, the same path a normal install takes.
    pendingIncompatible.value?.let { (entry, compat) ->
        AlertDialog(onDismissRequest = { pendingIncompatible.value = null }, title = S.incompatibleVersionTitle,
            text = { Text(stringResource(R.string.plugin_incompatible_version_message, compat.minVersion.orEmpty(), compat.currentVersion)) },
            confirmButton = { TextButton(onClick = { pendingIncompatible.value = null; onInstall(entry) }, content = S.incompatibleVersionConfirm) },
            dismissButton = { TextButton(onClick = { pendingIncompatible.value = null }, content = S.dialogOk) })
    }
    // The old repo, the edited text and the add-source input holder are all passed to the update
    // action.
    editingRepo.value?.let { repo ->
        AlertDialog(onDismissRequest = { editingRepo.value = null }, title = S.editSourceText,
            text = { OutlinedTextField(editingInput.value, { editingInput.value = it }, label = S.addSourceHintDialog, singleLine = true) },
            confirmButton = { TextButton(onClick = { editingRepo.value = null; run(UpdateRepositorySourceAction(repo, editingInput.value, sourceInput)) }, content = S.editSourceConfirmText) },
            dismissButton = { TextButton(onClick = { editingRepo.value = null }, content = S.dialogCancel) })
    }
    // Removal calls removeRepository directly in the screen scope and does not go through run.
    pendingRemoveRepo.value?.let { repo ->
        AlertDialog(onDismissRequest = { pendingRemoveRepo.value = null }, title = S.removeSourceDialogText, text = { Text(repo) },
            confirmButton = { TextButton(onClick = { pendingRemoveRepo.value = null; scope.launch { removeRepository(repo) } }, content = S.removeSourceButtonText) },
            dismissButton = { TextButton(onClick = { pendingRemoveRepo.value = null }, content = S.removeSourceCancelText) })
    }
    // The field holders are remembered inside this branch, so they are forgotten when the dialog
    // closes and start empty the next time.
    if (creating.value) {
        // The five fields are, in order, id, name, version, author and description. This order
        // must match the labels list and the destructuring in the confirm handler.
        val fields = remember { List(5) { mutableStateOf("") } }
        val labels = listOf(S.pluginIdLabel, S.pluginNameLabel, S.pluginVersionLabel, S.pluginAuthorLabel, S.pluginDescriptionLabel)
        AlertDialog(onDismissRequest = { creating.value = false }, title = S.createPluginTitle,
            text = { Column { fields.forEachIndexed { i, f -> OutlinedTextField(f.value, { f.value = it }, label = labels[i], singleLine = true) } } },
            confirmButton = {
                TextButton(onClick = {
                    creating.value = false
                    val (id, name, version, author, description) = fields.map { it.value }
                    scope.launch { createDeveloperPlugin(DeveloperPluginCreateRequest(id, name, version, author, description)) }
                }, enabled = fields[0].value.isNotBlank(), content = S.createConfirmButton)
            },
            dismissButton = { TextButton(onClick = { creating.value = false }, content = S.createCancelButton) })
    }
}
