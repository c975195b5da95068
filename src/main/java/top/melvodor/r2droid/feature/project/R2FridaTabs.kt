/*
 * Shows the tabs of an r2frida session from the active session's R2FridaViewModel and routes row
 * taps back into the project. R2FridaTabContent picks a tab's view by index and runs
 * R2FridaTabLoader whenever the tab or the selected module changes. A tapped row becomes either a
 * module choice or a JumpToAddress on ProjectViewModel followed by a switch to a detail tab. The
 * custom functions tab also offers loading a saved static project: a project and a mapping are
 * picked in two list dialogs and handed to the frida view model.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.SavedProject
import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel
import top.melvodor.r2droid.feature.r2frida.data.FridaItem
import top.melvodor.r2droid.feature.r2frida.ui.FridaMemorySearchTab
import top.melvodor.r2droid.feature.r2frida.ui.FridaMonitorsTab
import top.melvodor.r2droid.feature.r2frida.ui.FridaScriptTab
import top.melvodor.r2droid.util.R2PipeManager

/** Tab titles of an r2frida session (R2FridaTabLoader's indices); the detail tabs follow. */
internal val r2fridaTabs = listOf(
    R.string.proj_tab_overview, R.string.frida_tab_libraries, R.string.frida_tab_mappings, R.string.frida_tab_memory_search,
    R.string.frida_tab_entries, R.string.frida_tab_exports, R.string.proj_tab_strings, R.string.proj_tab_symbols,
    R.string.proj_tab_sections, R.string.frida_tab_custom_functions, R.string.frida_tab_monitors, R.string.frida_tab_script
)

/**
 * Tab [tab] (0-11) of an r2frida session. A library opens its exports; another row jumps to its address in
 * the hex (mappings, strings, sections) or disassembly tab.
 */
@Composable
internal fun R2FridaTabContent(viewModel: ProjectViewModel, tab: Int, onTabSelected: (Int) -> Unit) {
    val activeSessionId by R2PipeManager.activeSessionId.collectAsState()
    // Keyed by the session id, so each session gets its own frida view model and a switch doesn't
    // show the last session's lists.
    val fridaViewModel: R2FridaViewModel = hiltViewModel(key = activeSessionId)
    val module by fridaViewModel.module.collectAsState()
    // Reloads on entering a tab and whenever the module changes, so picking a library refreshes
    // the exports it opens.
    LaunchedEffect(fridaViewModel, tab, module) { R2FridaTabLoader(fridaViewModel, mutableIntStateOf(tab)).load() }
    // Overview, memory search, monitors and script have their own views; every other index is a
    // searchable list.
    when (tab) {
        0 -> FridaOverview(fridaViewModel)
        3 -> FridaMemorySearchTab(fridaViewModel, onTabSelected)
        10 -> FridaMonitorsTab(fridaViewModel, onTabSelected)
        11 -> FridaScriptTab(fridaViewModel)
        else -> Column {
            when (tab) {
                // Exports (5) and custom functions (9) show an auto-demangle switch above their
                // list.
                5 -> DemangleSwitch(fridaViewModel.autoDemangleExports.collectAsState().value, ExportsAutoDemangleSetter(fridaViewModel))
                9 -> {
                    DemangleSwitch(fridaViewModel.autoDemangleCustomFunctions.collectAsState().value, CustomFunctionsAutoDemangleSetter(fridaViewModel))
                    LoadStaticProject(viewModel, fridaViewModel)
                }
            }
            FridaList(fridaViewModel, tab) { item ->
                val addr = runCatching { java.lang.Long.decode(item.address) }.getOrNull()
                // A library tap selects that library as the module and opens its exports tab.
                if (tab == 1) {
                    fridaViewModel.selectModule(item.name)
                    onTabSelected(5)
                } else if (addr != null) {
                    viewModel.onEvent(ProjectEvent.JumpToAddress(addr))
                    // Detail tabs are counted after the twelve list tabs, so 12 is
                    // currentDetailTab's 0 (hex) and 13 its 1 (disassembly).
                    onTabSelected(if (tab == 2 || tab == 6 || tab == 8) 12 else 13)
                }
            }
        }
    }
}

@Composable
private fun FridaOverview(viewModel: R2FridaViewModel) {
    // Null until an overview is loaded. Each key then becomes a row with its value as the
    // headline, in the order keys() yields them.
    val info = viewModel.overview.collectAsState().value
    if (info == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.r2frida_no_overview), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    // keys() yields an iterator, so it is copied into a list for indexed items.
    val keys = info.keys().asSequence().toList()
    LazyColumn(Modifier.fillMaxSize()) {
        items(keys.size) { ListItem(headlineContent = { Text(info.opt(keys[it]).toString()) }, overlineContent = { Text(keys[it]) }) }
    }
}

@Composable
private fun DemangleSwitch(checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        // The label takes the remaining width, which pushes the switch to the row's end.
        Text(stringResource(R.string.frida_auto_demangle), Modifier.weight(1f))
        Switch(checked, onChange)
    }
}

/** A list tab: its search field (the view model's query for the tab) and its rows. */
@Composable
private fun FridaList(viewModel: R2FridaViewModel, tab: Int, onClick: (FridaItem) -> Unit) {
    // Each list tab has its own query and row flow, indexed by tab number, so switching tabs keeps
    // every filter.
    val query by viewModel.searchQueries[tab].collectAsState()
    val rows = viewModel.lists[tab].collectAsState().value
    // Tab 9, custom functions, takes the else branch; tabs with their own views never reach this
    // list.
    val update: (String) -> Unit = when (tab) {
        1 -> LibrariesSearchQueryUpdater(viewModel)
        2 -> MappingsSearchQueryUpdater(viewModel)
        4 -> EntriesSearchQueryUpdater(viewModel)
        5 -> ExportsSearchQueryUpdater(viewModel)
        6 -> StringsSearchQueryUpdater(viewModel)
        7 -> SymbolsSearchQueryUpdater(viewModel)
        8 -> SectionsSearchQueryUpdater(viewModel)
        else -> CustomFunctionsSearchQueryUpdater(viewModel)
    }
    // The search field shows even while the rows are loading.
    OutlinedTextField(query, update, Modifier.fillMaxWidth().padding(horizontal = 16.dp), label = { Text(stringResource(R.string.common_search)) }, singleLine = true)
    // Null rows mean the tab hasn't loaded yet, which differs from an empty list.
    if (rows == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // Filtering is done here and ignores case, on name or address: "LIBC" matches libc.so, and a
    // blank query keeps every row.
    val shown = rows.filter { query.isBlank() || it.name.contains(query, true) || it.address.contains(query, true) }
    LazyColumn(Modifier.fillMaxSize()) {
        items(shown.size) { i ->
            val item = shown[i]
            ListItem(
                headlineContent = { Text(item.name) },
                supportingContent = { Text("${item.address}  ${item.info}") },
                modifier = Modifier.clickable { onClick(item) }
            )
        }
    }
}

/** Loads a saved static project into the session, rebased on a mapping picked from the process. */
@Composable
private fun LoadStaticProject(viewModel: ProjectViewModel, fridaViewModel: R2FridaViewModel) {
    val scope = rememberCoroutineScope()
    val loadingSavedProjects = remember { mutableStateOf(false) }
    val savedProjects = remember { mutableStateOf(emptyList<SavedProject>()) }
    val showDialog = remember { mutableStateOf(false) }
    val projectPath = remember { mutableStateOf("") }
    val projectLabel = remember { mutableStateOf("") }
    val mappingBase = remember { mutableStateOf("") }
    val mappingLabel = remember { mutableStateOf("") }
    val showProjectPicker = remember { mutableStateOf(false) }
    val showMappingPicker = remember { mutableStateOf(false) }
    val mappings by fridaViewModel.mappings.collectAsState()
    // Mappings load before the saved projects, so both pickers have rows. loadSavedProjects gets
    // the loading flag, which disables the button meanwhile, the list and the dialog flag.
    OutlinedButton(
        { scope.launch { fridaViewModel.loadMappings(); loadSavedProjects(viewModel, loadingSavedProjects, savedProjects, showDialog) } },
        Modifier.padding(horizontal = 16.dp), enabled = !loadingSavedProjects.value
    ) { Text(stringResource(R.string.frida_load_static_project)) }
    if (showDialog.value) AlertDialog(
        onDismissRequest = { showDialog.value = false },
        title = { Text(stringResource(R.string.frida_load_static_project)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton({ showProjectPicker.value = true }) { Text(projectLabel.value.ifEmpty { stringResource(R.string.frida_load_static_project_pick) }) }
                OutlinedButton({ showMappingPicker.value = true }) { Text(mappingLabel.value.ifEmpty { stringResource(R.string.frida_load_static_project_mapping) }) }
            }
        },
        confirmButton = {
            TextButton({
                // OK is enabled only once both a project path and a mapping base are set; the
                // dialog closes before the apply runs.
                showDialog.value = false
                scope.launch { fridaViewModel.applySavedProject(projectPath.value, mappingBase.value) }
            }, enabled = projectPath.value.isNotEmpty() && mappingBase.value.isNotEmpty()) { Text(stringResource(R.string.dialog_ok)) }
        },
        dismissButton = { TextButton({ showDialog.value = false }) { Text(stringResource(R.string.dialog_cancel)) } }
    )
    val projects = savedProjects.value
    // Project rows are keyed by script path and mapping rows by base; LazyColumn requires these
    // keys to be unique within each list.
    if (showProjectPicker.value) Picker(showProjectPicker) {
        items(projects.size, ProjectKeyLookup({ it.scriptPath }, projects), ProjectContentTypeLookup(ProjectNullContentType, projects)) {
            ProjectItemContent(projects, projectPath, projectLabel, showProjectPicker).invoke(this, it)
        }
    }
    if (showMappingPicker.value) Picker(showMappingPicker) {
        items(mappings.size, MappingKeyLookup({ it.base }, mappings), MappingContentTypeLookup(MappingNullContentType, mappings)) {
            MappingItemContent(mappings, mappingBase, mappingLabel, showMappingPicker).invoke(this, it)
        }
    }
}

/**
 * A list dialog whose cancel button and outside dismissal both just close it; picking is left to
 * the rows it contains.
 */
@Composable
private fun Picker(show: androidx.compose.runtime.MutableState<Boolean>, content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit) =
    AlertDialog(
        onDismissRequest = { show.value = false },
        confirmButton = { TextButton({ show.value = false }) { Text(stringResource(R.string.dialog_cancel)) } },
        text = { LazyColumn(content = content) }
    )
