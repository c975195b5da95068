package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.ui.components.ListItemActions
import top.melvodor.r2droid.feature.bininfo.ui.OverviewCard
import top.melvodor.r2droid.feature.bininfo.ui.PagingFunctionList
import top.melvodor.r2droid.feature.bininfo.ui.PagingImportList
import top.melvodor.r2droid.feature.bininfo.ui.PagingRelocationList
import top.melvodor.r2droid.feature.bininfo.ui.PagingSectionList
import top.melvodor.r2droid.feature.bininfo.ui.PagingStringList
import top.melvodor.r2droid.feature.bininfo.ui.PagingSymbolList
import top.melvodor.r2droid.feature.disasm.DisasmEvent
import top.melvodor.r2droid.feature.disasm.DisasmViewModel
import top.melvodor.r2droid.feature.search.ui.SearchScreen
import top.melvodor.r2droid.util.R2PipeManager

/**
 * Shows the content of the selected standard list tab of a project.
 */
@Composable
fun ProjectListView(
    viewModel: ProjectViewModel = hiltViewModel(),
    disasmViewModel: DisasmViewModel = hiltViewModel(),
    /** Active standard-list tab (0=Overview,1=Search,2=Sections,3=Symbols,4=Imports,5=Relocations,6=Strings,7=Functions). */
    tabIndex: Int,
    overviewScrollState: ScrollState? = null,
    searchResultListState: LazyListState? = null,
    sectionsListState: LazyListState? = null,
    symbolsListState: LazyListState? = null,
    importsListState: LazyListState? = null,
    relocationsListState: LazyListState? = null,
    stringsListState: LazyListState? = null,
    functionsListState: LazyListState? = null,
    onNavigateToDetail: (offset: Long, tab: Int) -> Unit,
    onQuickNavigateToDetail: ((offset: Long) -> Unit)? = null,
    onMarkVisited: ((offset: Long) -> Unit)? = null,
    isVisited: ((offset: Long) -> Boolean)? = null
) {
    // Collecting the state flow subscribes this composable to the view model, so any new state
    // recomposes it and re-runs the tab selection below.
    val uiState by viewModel.uiState.collectAsState()
    // Any state other than Success renders nothing at all and skips the effect and tab content
    // below; every tab reads its data from this Success snapshot.
    val success = uiState as? ProjectUiState.Success ?: return
    // The clipboard manager is read here so that it can be a key of the remembered action sets
    // below; a new clipboard instance rebuilds both sets.
    val clipboardManager = LocalClipboardManager.current

    // Actions shared by the overview, search and the five general lists: copy, hex and disassembly
    // navigation, quick tab navigation, cross-references and visited marking. The set is kept
    // across recompositions and rebuilt only when the view model, the disassembly view model or
    // the clipboard manager changes.
    val baseActions = remember(viewModel, disasmViewModel, clipboardManager) {
        // Address navigation goes through onNavigateToDetail with a fixed tab number: 0 for the
        // hex action and 1 for the disassembly action. For example, choosing disassembly on
        // address 0x1000 calls onNavigateToDetail(0x1000, 1).
        ListItemActions(
            onCopyAddress = { clipboardManager.setText(AnnotatedString(it)) },
            onNavigateToHex = { onNavigateToDetail(it, 0) },
            onNavigateToDisasm = { onNavigateToDetail(it, 1) },
            onNavigateToTab = onQuickNavigateToDetail,
            onFetchXRefs = { disasmViewModel.onEvent(DisasmEvent.FetchXrefs(it)) },
            onMarkVisited = onMarkVisited,
            isVisited = isVisited
        )
    }

    // A superset of baseActions that also sends function analysis, function info, function
    // cross-reference and variable requests to the disassembly view model. It is passed only to
    // the Functions tab, so only that list offers these per-function actions.
    val functionActions = remember(viewModel, disasmViewModel, clipboardManager) {
        // Every function action wraps its argument in a DisasmEvent and hands it to
        // disasmViewModel.onEvent; results are handled there, not in this composable.
        ListItemActions(
            onCopyAddress = { clipboardManager.setText(AnnotatedString(it)) },
            onNavigateToHex = { onNavigateToDetail(it, 0) },
            onNavigateToDisasm = { onNavigateToDetail(it, 1) },
            onNavigateToTab = onQuickNavigateToDetail,
            onFetchXRefs = { disasmViewModel.onEvent(DisasmEvent.FetchXrefs(it)) },
            onAnalyzeFunction = { disasmViewModel.onEvent(DisasmEvent.AnalyzeFunction(it)) },
            onFetchFunctionInfo = { disasmViewModel.onEvent(DisasmEvent.FetchFunctionInfo(it)) },
            onFetchFunctionXRefs = { disasmViewModel.onEvent(DisasmEvent.FetchFunctionXrefs(it)) },
            onFetchFunctionVars = { disasmViewModel.onEvent(DisasmEvent.FetchFunctionVariables(it)) },
            onMarkVisited = onMarkVisited,
            isVisited = isVisited
        )
    }

    // Load the data of the selected tab whenever the tab changes
    LaunchedEffect(tabIndex) {
        // The effect restarts on each tabIndex change. For example, going from tab 3 to tab 6
        // sends a single LoadStrings() event. Tabs 0 and 1 have no branch here, so selecting them
        // dispatches nothing.
        when (tabIndex) {
            // The event is sent without forceRefresh, so its default value applies. A
            // pull-to-refresh in the list below sends the same event with forceRefresh = true
            // instead.
            2 -> viewModel.onEvent(ProjectEvent.LoadSections())
            3 -> viewModel.onEvent(ProjectEvent.LoadSymbols())
            4 -> viewModel.onEvent(ProjectEvent.LoadImports())
            5 -> viewModel.onEvent(ProjectEvent.LoadRelocations())
            6 -> viewModel.onEvent(ProjectEvent.LoadStrings())
            7 -> viewModel.onEvent(ProjectEvent.LoadFunctions())
        }
    }

    // The branches use the same numbering as the effect above. An index outside 0..7 matches no
    // branch and leaves the area empty.
    when (tabIndex) {
        0 -> {
            // The overview needs binInfo from the Success state; without it the code chooses
            // between an r2frida notice and a plain no-data text.
            if (success.binInfo != null) {
                // When the caller supplies no overviewScrollState, a scroll state remembered
                // inside this composable is used instead, so the scroll position is then held here
                // rather than by the caller.
                OverviewCard(
                    binInfo = success.binInfo,
                    itemActions = baseActions,
                    scrollState = overviewScrollState ?: rememberScrollState()
                )
            } else if (R2PipeManager.isR2FridaSession()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The notice is centred in a full-size box with 32 dp padding so that it reads
                    // as a message and not as list content.
                    Text(
                        text = stringResource(R.string.r2frida_no_overview),
                        modifier = Modifier.padding(32.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                // This fallback is used when binInfo is null outside an r2frida session. It reuses
                // the hex screen's no-data string.
                Text(stringResource(R.string.hex_no_data), modifier = Modifier.fillMaxSize())
            }
        }
        1 -> {
            // Search receives baseActions and the caller's result list state. Its data is not
            // loaded by the effect above, because tab 1 has no branch there.
            SearchScreen(
                itemActions = baseActions,
                resultListState = searchResultListState
            )
        }
        2 -> {
            // Sync and query flows are collected inside the branch, so a list's flows are observed
            // only while its tab is selected.
            val isSyncing = viewModel.sectionsSyncing.collectAsState().value
            val searchQuery = viewModel.sectionsSearchQuery.collectAsState().value
            // The list appears only when sections have loaded and no sync is running. While a sync
            // runs, or before the first load, a spinner replaces the list, and any list position
            // kept in the caller's state object is restored when the list comes back.
            if (success.sections != null && !isSyncing) {
                // onRefresh and onSearchQueryChange are remembered with the view model as key. The
                // lambdas keep the same identity across recompositions and change only if the view
                // model changes.
                PagingSectionList(
                    pagingData = viewModel.sectionsPagingData,
                    itemActions = baseActions,
                    onRefresh = remember(viewModel) {
                        { viewModel.onEvent(ProjectEvent.LoadSections(forceRefresh = true)) }
                    },
                    searchQuery = searchQuery,
                    onSearchQueryChange = remember(viewModel) { { viewModel.updateSectionsSearchQuery(it) } },
                    listState = sectionsListState
                )
            } else Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        3 -> {
            // Symbols follow the same pattern as sections: the list shows only when symbols are
            // non-null and not syncing. Refresh forces a reload, and the query goes to the
            // symbols-specific updater.
            val isSyncing = viewModel.symbolsSyncing.collectAsState().value
            val searchQuery = viewModel.symbolsSearchQuery.collectAsState().value
            if (success.symbols != null && !isSyncing) {
                PagingSymbolList(
                    pagingData = viewModel.symbolsPagingData,
                    itemActions = baseActions,
                    onRefresh = remember(viewModel) {
                        { viewModel.onEvent(ProjectEvent.LoadSymbols(forceRefresh = true)) }
                    },
                    searchQuery = searchQuery,
                    onSearchQueryChange = remember(viewModel) { { viewModel.updateSymbolsSearchQuery(it) } },
                    listState = symbolsListState
                )
            } else Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        4 -> {
            // Imports use their own syncing flag, query and paging data. Sync or search on one tab
            // does not affect the state of the other tabs.
            val isSyncing = viewModel.importsSyncing.collectAsState().value
            val searchQuery = viewModel.importsSearchQuery.collectAsState().value
            if (success.imports != null && !isSyncing) {
                PagingImportList(
                    pagingData = viewModel.importsPagingData,
                    itemActions = baseActions,
                    onRefresh = remember(viewModel) {
                        { viewModel.onEvent(ProjectEvent.LoadImports(forceRefresh = true)) }
                    },
                    searchQuery = searchQuery,
                    onSearchQueryChange = remember(viewModel) { { viewModel.updateImportsSearchQuery(it) } },
                    listState = importsListState
                )
            } else Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        5 -> {
            // Relocations use the same gate: a null relocations value or an active sync shows the
            // spinner.
            val isSyncing = viewModel.relocationsSyncing.collectAsState().value
            val searchQuery = viewModel.relocationsSearchQuery.collectAsState().value
            if (success.relocations != null && !isSyncing) {
                PagingRelocationList(
                    pagingData = viewModel.relocationsPagingData,
                    itemActions = baseActions,
                    onRefresh = remember(viewModel) {
                        { viewModel.onEvent(ProjectEvent.LoadRelocations(forceRefresh = true)) }
                    },
                    searchQuery = searchQuery,
                    onSearchQueryChange = remember(viewModel) { { viewModel.updateRelocationsSearchQuery(it) } },
                    listState = relocationsListState
                )
            } else Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        6 -> {
            // Strings follow the same gate and refresh path, with the query handled by
            // updateStringsSearchQuery.
            val isSyncing = viewModel.stringsSyncing.collectAsState().value
            val searchQuery = viewModel.stringsSearchQuery.collectAsState().value
            if (success.strings != null && !isSyncing) {
                PagingStringList(
                    pagingData = viewModel.stringsPagingData,
                    itemActions = baseActions,
                    onRefresh = remember(viewModel) {
                        { viewModel.onEvent(ProjectEvent.LoadStrings(forceRefresh = true)) }
                    },
                    searchQuery = searchQuery,
                    onSearchQueryChange = remember(viewModel) { { viewModel.updateStringsSearchQuery(it) } },
                    listState = stringsListState
                )
            } else Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        7 -> {
            // Functions is the only list that receives functionActions, so only this tab gets the
            // extra analysis and variable actions. Loading, sync gating and refresh work as for
            // the other lists.
            val isSyncing = viewModel.functionsSyncing.collectAsState().value
            val searchQuery = viewModel.functionsSearchQuery.collectAsState().value
            if (success.functions != null && !isSyncing) {
                PagingFunctionList(
                    pagingData = viewModel.functionsPagingData,
                    itemActions = functionActions,
                    onRefresh = remember(viewModel) {
                        { viewModel.onEvent(ProjectEvent.LoadFunctions(forceRefresh = true)) }
                    },
                    searchQuery = searchQuery,
                    onSearchQueryChange = remember(viewModel) { { viewModel.updateFunctionsSearchQuery(it) } },
                    listState = functionsListState
                )
            } else Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The spinner shows both before the first functions load and during any later
                // sync.
                CircularProgressIndicator()
            }
        }
    }
}
