/*
 * Holds the project screen's state and turns ProjectEvents into work on the r2 session that
 * R2PipeManager holds. onEvent is the single entry point. It updates uiState at once where the UI
 * needs a new cursor, then launches the slower r2 and repository calls in viewModelScope, each of
 * which writes back only while the state is still Success. Each list tab has a syncing flag, a
 * search query and a cached paging flow; loadList fills a table from r2 once per project load, and
 * the pagers read it. The companion's analyzedSessions, shared by all instances, decides whether a
 * session opens with the analysis sheet.
 */
package top.melvodor.r2droid.feature.project

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.DecompilationData
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.core.data.db.FunctionDao
import top.melvodor.r2droid.core.data.db.FunctionEntity
import top.melvodor.r2droid.core.data.db.ImportDao
import top.melvodor.r2droid.core.data.db.RelocationDao
import top.melvodor.r2droid.core.data.db.RelocationEntity
import top.melvodor.r2droid.core.data.db.SectionDao
import top.melvodor.r2droid.core.data.db.StringDao
import top.melvodor.r2droid.core.data.db.SymbolDao
import top.melvodor.r2droid.feature.plugin.ProjectListLoader
import top.melvodor.r2droid.feature.bininfo.data.BinInfoRepository
import top.melvodor.r2droid.feature.project.data.ProjectRepository
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository
import top.melvodor.r2droid.util.R2PipeManager

@OptIn(ExperimentalCoroutinesApi::class)
@Suppress("UNCHECKED_CAST")
@HiltViewModel
class ProjectViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val repository: ProjectRepository,
    private val savedProjectRepository: SavedProjectRepository,
    private val binInfoRepository: BinInfoRepository,
    val stringDao: StringDao,
    val sectionDao: SectionDao,
    val symbolDao: SymbolDao,
    val importDao: ImportDao,
    val relocationDao: RelocationDao,
    val functionDao: FunctionDao
) : ViewModel() {
    /**
     * Starts as Analyzing. Only loadProject creates a Success; the loaders copy into whichever
     * Success is current.
     */
    internal val _uiState = MutableStateFlow<ProjectUiState>(ProjectUiState.Analyzing)
    val uiState: StateFlow<ProjectUiState> = _uiState.asStateFlow()

    private val _showAnalysisSheet = MutableStateFlow(false)
    val showAnalysisSheet: StateFlow<Boolean> = _showAnalysisSheet.asStateFlow()

    private val _saveState = MutableStateFlow<SaveProjectState>(SaveProjectState.Idle)
    val saveState: StateFlow<SaveProjectState> = _saveState.asStateFlow()

    private val _reconnectState = MutableStateFlow<ReconnectState>(ReconnectState.Idle)
    val reconnectState: StateFlow<ReconnectState> = _reconnectState.asStateFlow()

    /**
     * Each list's syncing flag also acts as a lock: loadList won't start a second sync for a list
     * while one runs.
     */
    private val _sectionsSyncing = MutableStateFlow(false)
    val sectionsSyncing: StateFlow<Boolean> = _sectionsSyncing.asStateFlow()
    private val _symbolsSyncing = MutableStateFlow(false)
    val symbolsSyncing: StateFlow<Boolean> = _symbolsSyncing.asStateFlow()
    private val _importsSyncing = MutableStateFlow(false)
    val importsSyncing: StateFlow<Boolean> = _importsSyncing.asStateFlow()
    private val _relocationsSyncing = MutableStateFlow(false)
    val relocationsSyncing: StateFlow<Boolean> = _relocationsSyncing.asStateFlow()
    private val _stringsSyncing = MutableStateFlow(false)
    val stringsSyncing: StateFlow<Boolean> = _stringsSyncing.asStateFlow()
    private val _functionsSyncing = MutableStateFlow(false)
    val functionsSyncing: StateFlow<Boolean> = _functionsSyncing.asStateFlow()

    private val _sectionsSearchQuery = MutableStateFlow("")
    val sectionsSearchQuery: StateFlow<String> = _sectionsSearchQuery.asStateFlow()
    private val _symbolsSearchQuery = MutableStateFlow("")
    val symbolsSearchQuery: StateFlow<String> = _symbolsSearchQuery.asStateFlow()
    private val _importsSearchQuery = MutableStateFlow("")
    val importsSearchQuery: StateFlow<String> = _importsSearchQuery.asStateFlow()
    private val _relocationsSearchQuery = MutableStateFlow("")
    val relocationsSearchQuery: StateFlow<String> = _relocationsSearchQuery.asStateFlow()
    private val _stringsSearchQuery = MutableStateFlow("")
    val stringsSearchQuery: StateFlow<String> = _stringsSearchQuery.asStateFlow()
    private val _functionsSearchQuery = MutableStateFlow("")
    val functionsSearchQuery: StateFlow<String> = _functionsSearchQuery.asStateFlow()

    // Each query change builds a new pager over the table; the sync fills the table and Room invalidates the pages.
    val sectionsPagingData = _sectionsSearchQuery.flatMapLatest { sectionsPagingFlow(it) }.cachedIn(viewModelScope)
    /**
     * cachedIn keeps one paging stream per list in viewModelScope, so a tab can collect again
     * without rebuilding the pager.
     */
    val symbolsPagingData = _symbolsSearchQuery.flatMapLatest { symbolsPagingFlow(it) }.cachedIn(viewModelScope)
    val importsPagingData = _importsSearchQuery.flatMapLatest { importsPagingFlow(it) }.cachedIn(viewModelScope)
    /**
     * Relocations and functions emit through helpers that take the view model, and the cast gives
     * the flow its paging type for cachedIn. transformLatest cancels a helper that is still
     * running when the query changes.
     */
    val relocationsPagingData = (_relocationsSearchQuery.transformLatest<String, Any?> { emitRelocations(it, this@ProjectViewModel) }
        as Flow<PagingData<RelocationEntity>>).cachedIn(viewModelScope)
    val stringsPagingData = _stringsSearchQuery.flatMapLatest { stringsPagingFlow(it) }.cachedIn(viewModelScope)
    val functionsPagingData = (_functionsSearchQuery.transformLatest<String, Any?> { emitFunctions(it, this@ProjectViewModel) }
        as Flow<PagingData<FunctionEntity>>).cachedIn(viewModelScope)

    fun updateSectionsSearchQuery(query: String) { _sectionsSearchQuery.value = query }
    fun updateSymbolsSearchQuery(query: String) { _symbolsSearchQuery.value = query }
    fun updateImportsSearchQuery(query: String) { _importsSearchQuery.value = query }
    fun updateRelocationsSearchQuery(query: String) { _relocationsSearchQuery.value = query }
    fun updateStringsSearchQuery(query: String) { _stringsSearchQuery.value = query }
    fun updateFunctionsSearchQuery(query: String) { _functionsSearchQuery.value = query }

    /** The sections table is filled apart from Success.sections, which comes with the project. */
    private var sectionsSynced = false

    /** The decompiler of the decompiler tab: the default one from the settings, until switched. */
    internal val _currentDecompiler = MutableStateFlow(
        Decompiler.entries.firstOrNull { it.name == SettingsManager.decompilerDefault } ?: Decompiler.R2_PDC
    )
    val currentDecompiler: StateFlow<Decompiler> = _currentDecompiler.asStateFlow()

    /**
     * Line numbers start on and word wrap off; both are exposed only as read-only flows.
     */
    val decompilerShowLineNumbers: StateFlow<Boolean> = MutableStateFlow(true)
    val decompilerWordWrap: StateFlow<Boolean> = MutableStateFlow(false)

    private val _decompilerZoomScale = MutableStateFlow(1f)
    val decompilerZoomScale: StateFlow<Float> = _decompilerZoomScale.asStateFlow()

    /**
     * A counter rather than a flag: a reset when the scale is already 1f changes no StateFlow
     * value, so views watch this to reset their own zoom.
     */
    private val _resetZoomTrigger = MutableStateFlow(0)
    val resetZoomTrigger: StateFlow<Int> = _resetZoomTrigger.asStateFlow()

    /** Bumped to bring the cursor's row back into view. */
    internal val _scrollToSelectionTrigger = MutableStateFlow(0)
    val scrollToSelectionTrigger: StateFlow<Int> = _scrollToSelectionTrigger.asStateFlow()

    /** Shows the decompiled code in the code editor rather than the annotated view. */
    val decompilerSoraMode = MutableStateFlow(false)

    /** The AI's polish of the decompiled code while its dialog is open, empty until it comes. */
    val decompilerPolish = MutableStateFlow<String?>(null)

    /**
     * Returns without doing anything when the state holds no code. A failed call puts the error's
     * message where the polished code would go, so the dialog always ends up with text.
     */
    fun polishDecompilation() {
        val code = (_uiState.value as? ProjectUiState.Success)?.decompilation?.code ?: return
        decompilerPolish.value = ""
        viewModelScope.launch {
            decompilerPolish.value = runCatching { repository.polish(code) }.getOrElse { it.message ?: it.toString() }
        }
    }

    fun updateDecompilerZoomScale(scale: Float) {
        _decompilerZoomScale.value = scale
    }

    fun resetDecompilerZoom() {
        _decompilerZoomScale.value = 1f
        _resetZoomTrigger.value++
    }

    fun switchDecompiler(decompiler: Decompiler) {
        _currentDecompiler.value = decompiler
        onEvent(ProjectEvent.LoadDecompilation)
    }

    /** The detail tab shown (0 hex, 1 disassembly, 2 decompiler, 3 graph), or -1 on a list tab. */
    internal var currentDetailTab = -1
    fun getCurrentDetailTab() = currentDetailTab

    /** The saved projects, to load one into this session. */
    suspend fun getAllSavedProjects() = ProjectListLoader(savedProjectRepository).loadProjects()

    /** A graph node's menu: its address becomes the cursor, which reloads the graph there. */
    fun jumpToGraphNode(addr: Long) = onEvent(ProjectEvent.UpdateCursor(addr))

    /** Addresses jumped to, each once, the latest last. */
    val jumpHistory = MutableStateFlow<List<Long>>(emptyList())

    /** Time of the last command that may have changed the data (a write), so the views reload. */
    internal val _globalDataInvalidated = MutableStateFlow(0L)

    /**
     * Events not matched here fall through to else and are ignored.
     */
    fun onEvent(event: ProjectEvent) {
        when (event) {
            ProjectEvent.Initialize -> initialize()
            // A custom command session opens with no file or flags, only the pending command as
            // raw arguments; a restore opens the saved project's binary with its restore flags.
            ProjectEvent.StartCustomCommandSession -> startPendingSession(
                "", "", R2PipeManager.pendingCustomCommand.toString()
            )
            ProjectEvent.StartRestoreSession -> startPendingSession(
                savedProjectRepository.getBinaryPath(R2PipeManager.pendingProjectId.toString()),
                R2PipeManager.pendingRestoreFlags.toString(), ""
            )
            is ProjectEvent.RunAnalysis -> runAnalysis(event.command)
            ProjectEvent.Interrupt -> interrupt()
            ProjectEvent.Reconnect -> reconnect()
            is ProjectEvent.SaveProject -> saveProject(event.name)
            is ProjectEvent.UpdateCursor -> {
                // The cursor moves in the state first, so the views show it before the launched
                // updateCursor runs.
                val s = _uiState.value
                if (s is ProjectUiState.Success) _uiState.value = s.copy(cursorAddress = event.addr)
                viewModelScope.launch { updateCursor(event.addr) }
            }
            is ProjectEvent.LoadSections -> loadList(event.forceRefresh, _sectionsSyncing, if (sectionsSynced) emptyList() else null,
                binInfoRepository::syncSections) { sectionsSynced = true; this }
            is ProjectEvent.LoadSymbols -> loadList(event.forceRefresh, _symbolsSyncing, success?.symbols, binInfoRepository::syncSymbols) { copy(symbols = it) }
            is ProjectEvent.LoadImports -> loadList(event.forceRefresh, _importsSyncing, success?.imports, binInfoRepository::syncImports) { copy(imports = it) }
            is ProjectEvent.LoadRelocations -> loadList(event.forceRefresh, _relocationsSyncing, success?.relocations, binInfoRepository::syncRelocations) { copy(relocations = it) }
            is ProjectEvent.LoadStrings -> loadList(event.forceRefresh, _stringsSyncing, success?.strings, binInfoRepository::syncStrings) { copy(strings = it) }
            is ProjectEvent.LoadFunctions -> loadList(event.forceRefresh, _functionsSyncing, success?.functions, binInfoRepository::syncFunctions) { copy(functions = it) }
            ProjectEvent.LoadDecompilation -> viewModelScope.launch { loadDecompilation() }
            is ProjectEvent.JumpAndDecompile -> {
                // UpdateCursor writes the cursor synchronously, so the load launched next reads
                // the new address.
                onEvent(ProjectEvent.UpdateCursor(event.addr))
                onEvent(ProjectEvent.LoadDecompilation)
            }
            is ProjectEvent.LoadGraph -> loadGraph(event.graphType)
            // Seeks there, moves the cursor and marks the address for the views to scroll to.
            is ProjectEvent.JumpToAddress -> {
                val s = _uiState.value
                if (s is ProjectUiState.Success) {
                    val moved = s.copy(cursorAddress = event.addr)
                    // Removing and then appending keeps each address once, with the latest last:
                    // [1, 2, 3] becomes [1, 3, 2] after a jump to 2.
                    jumpHistory.value = jumpHistory.value - event.addr + event.addr
                    _uiState.value = moved
                    // The trigger counts up, so a jump to the address already under the cursor
                    // still scrolls.
                    _scrollToSelectionTrigger.value++
                    viewModelScope.launch { applyJumpToAddress(event.addr, moved) }
                }
            }
            else -> Unit
        }
    }

    /**
     * Read fresh on every use, so a coroutine sees the state as it is when it resumes, not as it
     * was when it was launched.
     */
    private val success get() = _uiState.value as? ProjectUiState.Success

    /**
     * Refills a list's table from r2 unless it is [loaded] already (a refresh always refills), then
     * stores the rows with [put]. After a failed sync the list shows what the table holds.
     */
    private fun <T> loadList(
        forceRefresh: Boolean,
        syncing: MutableStateFlow<Boolean>,
        loaded: List<T>?,
        sync: suspend () -> Result<List<T>>,
        put: ProjectUiState.Success.(List<T>) -> ProjectUiState.Success
    ) {
        // For example, a load of symbols already loaded without a refresh returns here, and a
        // refresh while a sync runs is dropped rather than queued.
        if (syncing.value || (loaded != null && !forceRefresh)) return
        syncing.value = true
        viewModelScope.launch {
            // A failed sync counts as an empty result. That non-null list keeps later loads from
            // syncing again until a refresh.
            val rows = sync().getOrDefault(emptyList())
            // If the screen left Success during the sync, the rows are dropped, but the flag is
            // still cleared.
            success?.let { _uiState.value = it.put(rows) }
            syncing.value = false
        }
    }

    /** The address r2 gives [expression]: a number, a flag or symbol name, or arithmetic on them. */
    suspend fun resolveExpression(expression: String): Result<Long> =
        R2PipeManager.execute("?v $expression").mapCatching { it.trim().removePrefix("0x").toULong(16).toLong() }

    /**
     * Three outcomes: no active session shows an error, an already analysed session loads at once,
     * and a new one waits in Analyzing behind the analysis sheet.
     */
    private fun initialize() {
        // A pending restore or custom command is started by StartPendingSessionEffect.
        if (R2PipeManager.pendingCustomCommand != null || R2PipeManager.pendingRestoreFlags != null) return
        val id = R2PipeManager.activeSessionId.value
        if (id == null) {
            _uiState.value = ProjectUiState.Error(context.getString(R.string.project_no_session))
        } else if (id in analyzedSessions) {
            viewModelScope.launch { loadProject() }
        } else {
            _uiState.value = ProjectUiState.Analyzing
            _showAnalysisSheet.value = true
        }
    }

    private fun startPendingSession(filePath: String, flags: String, rawArgs: String) {
        viewModelScope.launch {
            // The pending fields are cleared whatever the result, so the next Initialize takes the
            // normal path instead of returning early.
            val result = R2PipeManager.open(context, filePath, flags, rawArgs)
            R2PipeManager.pendingCustomCommand = null
            R2PipeManager.pendingRestoreFlags = null
            result.onSuccess {
                // The opened session counts as analysed, so returning to it skips the sheet.
                analyzedSessions += it
                loadProject()
            }.onFailure { _uiState.value = ProjectUiState.Error(it.message ?: it.toString()) }
        }
    }

    /**
     * A null command, which the sheet sends on cancel, skips r2's analysis but still marks the
     * session analysed and loads the project.
     */
    private fun runAnalysis(command: String?) {
        _showAnalysisSheet.value = false
        viewModelScope.launch {
            _uiState.value = ProjectUiState.Analyzing
            if (command != null) repository.analyze(command)
            R2PipeManager.activeSessionId.value?.let { analyzedSessions += it }
            loadProject()
        }
    }

    /**
     * Only a failed section read makes the screen an error. A failed bin info read leaves binInfo
     * null, and a failed seek starts the cursor at 0.
     */
    private suspend fun loadProject() {
        // The new Success below drops every list, so sections must sync again too.
        sectionsSynced = false
        repository.getSections()
            .onSuccess {
                _uiState.value = ProjectUiState.Success(
                    sections = it,
                    binInfo = binInfoRepository.getBinInfo().getOrNull(),
                    cursorAddress = repository.getSeek().getOrDefault(0L)
                )
            }
            .onFailure { _uiState.value = ProjectUiState.Error(it.message ?: it.toString()) }
    }

    private suspend fun loadDecompilation() {
        val cursor = (_uiState.value as? ProjectUiState.Success)?.cursorAddress ?: return
        // Works on the whole function around the cursor: its start, or the cursor itself when no
        // function start is found.
        val start = repository.getFunctionStart(cursor).getOrDefault(cursor)
        // A failure shows as empty data rather than as an error.
        val decompilation = repository.getDecompilation(start, _currentDecompiler.value)
            .getOrDefault(DecompilationData("", emptyList()))
        (_uiState.value as? ProjectUiState.Success)?.let { _uiState.value = it.copy(decompilation = decompilation) }
    }

    private fun loadGraph(type: GraphType) {
        val s = _uiState.value as? ProjectUiState.Success ?: return
        // graphLoading is raised before the launch so the tab shows progress at once. A failed
        // graph leaves graphData null.
        _uiState.value = s.copy(graphType = type, graphLoading = true)
        viewModelScope.launch {
            val data = repository.getGraph(s.cursorAddress, type).getOrNull()
            (_uiState.value as? ProjectUiState.Success)?.let { _uiState.value = it.copy(graphData = data, graphLoading = false) }
        }
    }

    private fun saveProject(name: String) {
        viewModelScope.launch {
            _saveState.value = SaveProjectState.Saving
            // The binary saved with the project is the session's current file, or empty when none
            // is open.
            _saveState.value = savedProjectRepository.saveProject(name, R2PipeManager.currentFilePath.orEmpty())
                .fold(
                    { SaveProjectState.Success(context.getString(R.string.project_saved, name)) },
                    { SaveProjectState.Error(it.message ?: it.toString()) }
                )
        }
    }

    /** Stops the running command as Ctrl-C does in r2. */
    private fun interrupt() {
        // With no session or process there is nothing to stop. Otherwise kill sends SIGINT to r2's
        // pid, and a failed exec is ignored.
        val pid = R2PipeManager.activeSession?.process?.pid() ?: return
        runCatching { Runtime.getRuntime().exec(arrayOf("kill", "-INT", pid.toString())) }
    }

    private fun reconnect() {
        viewModelScope.launch {
            _reconnectState.value = ReconnectState.Reconnecting
            // Replaces the active session with a new r2 on the same file.
            _reconnectState.value = R2PipeManager.replaceActiveSession(context, R2PipeManager.currentFilePath.orEmpty()).fold(
                { ReconnectState.Success(context.getString(R.string.project_reconnected)) },
                { ReconnectState.Error(it.message ?: it.toString()) }
            )
            // The bar shows the reconnected message for a while.
            if (_reconnectState.value is ReconnectState.Success) { delay(3000); _reconnectState.value = ReconnectState.Idle }
        }
    }

    /**
     * Held in the companion, so the set outlives each view model and is shared by all of them for
     * the life of the process.
     */
    companion object {
        /** Sessions already analysed (or restored), so coming back to them skips the analysis sheet. */
        internal val analyzedSessions = mutableSetOf<String>()
    }
}
