package top.melvodor.r2droid.feature.project

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import top.melvodor.r2droid.feature.disasm.ui.DisasmDialogs
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.plugin.PluginManager
import top.melvodor.r2droid.feature.plugin.PluginPageRenderer
import top.melvodor.r2droid.feature.plugin.PluginScreenTab
import top.melvodor.r2droid.feature.plugin.PluginScreenTabDescriptor
import top.melvodor.r2droid.util.R2PipeManager

/** Tab titles: the eight list tabs, then the four detail tabs. */
private val projectTabs = listOf(
    R.string.proj_tab_overview, R.string.common_search, R.string.proj_tab_sections, R.string.proj_tab_symbols,
    R.string.proj_tab_imports, R.string.proj_tab_relocations, R.string.proj_tab_strings, R.string.proj_tab_functions,
    R.string.proj_tab_hex, R.string.proj_tab_disasm, R.string.proj_tab_decompiler, R.string.proj_tab_graph
)

/** Top bar, tab row and the selected tab of the project screen. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProjectScaffold(
    viewModel: ProjectViewModel,
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    onOpenDrawer: () -> Unit,
    onSave: () -> Unit,
    onOpenAi: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    val r2State by R2PipeManager.state.collectAsState()
    val sessions by R2PipeManager.sessions.collectAsState()
    val activeId by R2PipeManager.activeSessionId.collectAsState()
    val session = activeId?.let { sessions[it] }
    // An r2frida session has its own list tabs before the detail tabs, which then start at 12.
    val frida = session?.isFridaSession == true
    val offset = if (frida) r2fridaTabs.size - 8 else 0
    val tabs = if (frida) r2fridaTabs + projectTabs.drop(8) else projectTabs
    val detailTab = if (frida && selectedTab < r2fridaTabs.size) 0 else selectedTab - offset
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Enabled plugins add tabs after the built-in ones (project tabs, then screen tabs aimed at this
    // screen), and actions for the selected tab.
    val plugins by PluginManager.installed.collectAsState()
    val pluginTabs = remember(plugins) {
        PluginManager.projectTabs().map { PluginScreenTabDescriptor(it.pluginId, it.pluginName, "project", it.tab.run { PluginScreenTab(key = key, title = title, page = page) }) } +
            PluginManager.screenTabs("project")
    }
    val pluginTab = pluginTabs.getOrNull(selectedTab - tabs.size)
    val tabKey = pluginTab?.tab?.key ?: tabs.getOrNull(selectedTab)?.let { context.resources.getResourceEntryName(it).removePrefix("proj_tab_") }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(session?.projectInfo?.title.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
            navigationIcon = { IconButton(onClick = onOpenDrawer, content = ComposableSingletonsProjectScaffold.drawerOpenIcon) },
            actions = {
                ProjectToolActions(viewModel, detailTab) { onTabSelected(it + offset) }
                if (r2State is R2PipeManager.State.Executing) {
                    IconButton(onClick = { viewModel.onEvent(ProjectEvent.Interrupt) }, content = ComposableSingletonsProjectScaffold.stopIcon)
                }
                if (detailTab == 10 && uiState is ProjectUiState.Success) DecompilerMenu(viewModel)
                IconButton(onClick = onOpenAi) { Icon(Icons.Default.Psychology, stringResource(R.string.ai_title)) }
                PluginManager.projectActions(tabKey.orEmpty()).forEach { d ->
                    IconButton(onClick = { scope.launch { PluginProjectActionRunner(context, d).run() } }) {
                        Icon(if (d.action.icon == "settings") Icons.Default.Settings else Icons.Default.Extension, d.action.title.ifBlank { d.action.key })
                    }
                }
                IconButton(onClick = onSave) { Icon(Icons.Default.Save, stringResource(R.string.project_save_title)) }
            }
        )
        // Shown while disassembly lines are selected.
        if (detailTab == 9) DisasmSelectionBar(hiltViewModel())
        // The references and function dialogs that the other tabs ask for; the disassembly tab shows its own.
        else DisasmDialogs(hiltViewModel()) { viewModel.onEvent(ProjectEvent.JumpToAddress(it)) }
        // r2State is published after a failure marks the session disconnected, so reading it shows the bar at once.
        val reconnectState by viewModel.reconnectState.collectAsState()
        if (session != null && r2State is R2PipeManager.State.Failure && !session.isConnected.get() || reconnectState is ReconnectState.Success) ReconnectBar(viewModel, reconnectState)
        when (val state = uiState) {
            ProjectUiState.Analyzing -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                TextButton(onClick = { viewModel.onEvent(ProjectEvent.Interrupt) }) {
                    ComposableSingletonsProjectScaffold.stopIcon()
                    Text(stringResource(R.string.proj_interrupt_stop))
                }
            }
            is ProjectUiState.Error -> Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                Text(state.message, color = MaterialTheme.colorScheme.error)
            }
            is ProjectUiState.Success -> {
                ScrollableTabRow(
                    selectedTabIndex = selectedTab,
                    edgePadding = 0.dp,
                    indicator = { ComposableSingletonsProjectScaffold.tabIndicator(it, selectedTab) }
                ) {
                    tabs.forEachIndexed { i, title ->
                        Tab(selected = selectedTab == i, onClick = { onTabSelected(i) }, text = { Text(stringResource(title)) })
                    }
                    pluginTabs.forEachIndexed { i, d ->
                        val index = tabs.size + i
                        Tab(selected = selectedTab == index, onClick = { onTabSelected(index) }, text = { Text(d.tab.title) })
                    }
                }
                // A swipe up on the handle under the tab opens the command sheet (the tabs' lists take the
                // drags above it); after a write the tab is built again, so it reloads.
                var showSheet by remember { mutableStateOf(false) }
                val invalidated by viewModel._globalDataInvalidated.collectAsState()
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    key(invalidated) {
                        if (pluginTab != null) PluginPageRenderer(pluginTab.pluginId, pluginTab.tab.page)
                        else if (frida && selectedTab < r2fridaTabs.size) R2FridaTabContent(viewModel, selectedTab, onTabSelected)
                        else ProjectTabContent(viewModel, selectedTab - offset) { onTabSelected(it + offset) }
                    }
                }
                val handle = stringResource(R.string.proj_command_sheet_handle)
                Box(
                    Modifier.fillMaxWidth().height(24.dp).semantics { contentDescription = handle }
                        .pointerInput(Unit) { SwipeUpGestureHandler { showSheet = true }(this) },
                    contentAlignment = Alignment.Center
                ) { Box(Modifier.size(40.dp, 4.dp).background(MaterialTheme.colorScheme.outline, CircleShape)) }
                if (showSheet) CommandSheet(viewModel) { showSheet = false }
            }
        }
    }
}

/**
 * The selected tab: tabs 0-7 go to ProjectListView, whose rows jump to a detail tab, 8-11 to
 * ProjectDetailView.
 */
@Composable
private fun ProjectTabContent(viewModel: ProjectViewModel, tab: Int, onTabSelected: (Int) -> Unit) {
    SideEffect { viewModel.currentDetailTab = tab - 8 }
    if (tab >= 8) ProjectDetailView(viewModel, tabIndex = tab - 8)
    else ProjectListView(viewModel, tabIndex = tab, onNavigateToDetail = { addr, detail ->
        viewModel.onEvent(ProjectEvent.JumpToAddress(addr))
        onTabSelected(8 + detail)
    }, isVisited = { it in viewModel.jumpHistory.value })
}

/** The decompiler tab's menu: which decompiler, the code-editor view, reset zoom, open the code in another app, AI polish. */
@Composable
private fun DecompilerMenu(viewModel: ProjectViewModel) {
    var open by remember { mutableStateOf(false) }
    val current by viewModel.currentDecompiler.collectAsState()
    val sora by viewModel.decompilerSoraMode.collectAsState()
    val polish by viewModel.decompilerPolish.collectAsState()
    val context = LocalContext.current
    Box {
        IconButton(onClick = { open = true }, content = ComposableSingletonsProjectScaffold.buildIcon)
        DropdownMenu(open, { open = false }) {
            val check: @Composable (Boolean) -> Unit = { if (it) Icon(Icons.Default.Check, null) }
            listOf(Decompiler.R2_PDC to R.string.settings_decompiler_pdc, Decompiler.GHIDRA_PDG to R.string.settings_decompiler_pdg).forEach { (d, label) ->
                DropdownMenuItem({ Text(stringResource(label)) }, { open = false; viewModel.switchDecompiler(d) }, trailingIcon = { check(d == current) })
            }
            DropdownMenuItem({ Text(stringResource(R.string.decompiler_code_editor)) }, { open = false; viewModel.decompilerSoraMode.value = !sora },
                trailingIcon = { check(sora) })
            DropdownMenuItem(ComposableSingletonsProjectScaffold.resetZoomText, { open = false; viewModel.resetDecompilerZoom() })
            DropdownMenuItem(ComposableSingletonsProjectScaffold.exportExternalText, {
                open = false
                val code = (viewModel.uiState.value as? ProjectUiState.Success)?.decompilation?.code.orEmpty()
                context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, code), null))
            })
            DropdownMenuItem({ Text(stringResource(R.string.decompiler_ai_polish)) }, { open = false; viewModel.polishDecompilation() })
        }
    }
    polish?.let { AiPolishDialog(it) { viewModel.decompilerPolish.value = null } }
}

/** Shown while the active session's r2 has gone away: retry reopens it. Then it says so. */
@Composable
private fun ReconnectBar(viewModel: ProjectViewModel, reconnectState: ReconnectState) {
    Surface(color = MaterialTheme.colorScheme.errorContainer, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                (reconnectState as? ReconnectState.Error)?.message ?: (reconnectState as? ReconnectState.Success)?.message
                    ?: stringResource(R.string.drawer_disconnected_session),
                Modifier.weight(1f)
            )
            if (reconnectState == ReconnectState.Reconnecting) CircularProgressIndicator(Modifier.padding(8.dp))
            else if (reconnectState !is ReconnectState.Success) Button(onClick = { viewModel.onEvent(ProjectEvent.Reconnect) }, content = ComposableSingletonsProjectScaffold.retryButtonText)
        }
    }
}
