package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.plugin.PluginManager
import top.melvodor.r2droid.feature.plugin.PluginPageRenderer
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
    onSave: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    val r2State by R2PipeManager.state.collectAsState()
    val sessions by R2PipeManager.sessions.collectAsState()
    val activeId by R2PipeManager.activeSessionId.collectAsState()
    val session = activeId?.let { sessions[it] }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Enabled plugins add tabs after the built-in ones, and actions for the selected tab.
    val plugins by PluginManager.installed.collectAsState()
    val pluginTabs = remember(plugins) { PluginManager.projectTabs() }
    val pluginTab = pluginTabs.getOrNull(selectedTab - projectTabs.size)
    val tabKey = pluginTab?.tab?.key ?: projectTabs.getOrNull(selectedTab)?.let { context.resources.getResourceEntryName(it).removePrefix("proj_tab_") }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(session?.projectInfo?.title.orEmpty(), maxLines = 1) },
            navigationIcon = { IconButton(onClick = onOpenDrawer, content = ComposableSingletonsProjectScaffold.drawerOpenIcon) },
            actions = {
                if (r2State is R2PipeManager.State.Executing) {
                    IconButton(onClick = { viewModel.onEvent(ProjectEvent.Interrupt) }, content = ComposableSingletonsProjectScaffold.stopIcon)
                }
                PluginManager.projectActions(tabKey.orEmpty()).forEach { d ->
                    IconButton(onClick = { scope.launch { PluginProjectActionRunner(context, d).run() } }) {
                        Icon(if (d.action.icon == "settings") Icons.Default.Settings else Icons.Default.Extension, d.action.title.ifBlank { d.action.key })
                    }
                }
                IconButton(onClick = onSave) { Icon(Icons.Default.Save, stringResource(R.string.project_save_title)) }
            }
        )
        if (session != null && !session.isConnected.get()) ReconnectBar(viewModel)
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
                    projectTabs.forEachIndexed { i, title ->
                        Tab(selected = selectedTab == i, onClick = { onTabSelected(i) }, text = { Text(stringResource(title)) })
                    }
                    pluginTabs.forEachIndexed { i, d ->
                        val index = projectTabs.size + i
                        Tab(selected = selectedTab == index, onClick = { onTabSelected(index) }, text = { Text(d.tab.title) })
                    }
                }
                Box(Modifier.fillMaxSize()) {
                    if (pluginTab != null) PluginPageRenderer(pluginTab.pluginId, pluginTab.tab.page)
                    else ProjectTabContent(viewModel, selectedTab)
                }
            }
        }
    }
}

/**
 * The selected tab: tabs 0-7 go to ProjectListView and 8-11 to ProjectDetailView once the lists,
 * hex, disassembly, decompiler and graph screens land; until then a tab shows that it has no data.
 */
@Composable
private fun ProjectTabContent(viewModel: ProjectViewModel, tab: Int) {
    Text(stringResource(R.string.hex_no_data), Modifier.padding(16.dp))
}

/** Shown while the active session's r2 has gone away: retry reopens it. */
@Composable
private fun ReconnectBar(viewModel: ProjectViewModel) {
    val reconnectState by viewModel.reconnectState.collectAsState()
    Surface(color = MaterialTheme.colorScheme.errorContainer, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                (reconnectState as? ReconnectState.Error)?.message ?: stringResource(R.string.drawer_disconnected_session),
                Modifier.weight(1f)
            )
            if (reconnectState == ReconnectState.Reconnecting) CircularProgressIndicator(Modifier.padding(8.dp))
            else Button(onClick = { viewModel.onEvent(ProjectEvent.Reconnect) }, content = ComposableSingletonsProjectScaffold.retryButtonText)
        }
    }
}
