package top.melvodor.r2droid.feature.project

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.db.FunctionDao
import top.melvodor.r2droid.core.data.db.ImportDao
import top.melvodor.r2droid.core.data.db.RelocationDao
import top.melvodor.r2droid.core.data.db.SectionDao
import top.melvodor.r2droid.core.data.db.StringDao
import top.melvodor.r2droid.core.data.db.SymbolDao
import top.melvodor.r2droid.feature.bininfo.data.BinInfoRepository
import top.melvodor.r2droid.feature.project.data.ProjectRepository
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository
import top.melvodor.r2droid.util.R2PipeManager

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
    internal val _uiState = MutableStateFlow<ProjectUiState>(ProjectUiState.Analyzing)
    val uiState: StateFlow<ProjectUiState> = _uiState.asStateFlow()

    private val _showAnalysisSheet = MutableStateFlow(false)
    val showAnalysisSheet: StateFlow<Boolean> = _showAnalysisSheet.asStateFlow()

    private val _saveState = MutableStateFlow<SaveProjectState>(SaveProjectState.Idle)
    val saveState: StateFlow<SaveProjectState> = _saveState.asStateFlow()

    private val _reconnectState = MutableStateFlow<ReconnectState>(ReconnectState.Idle)
    val reconnectState: StateFlow<ReconnectState> = _reconnectState.asStateFlow()

    fun onEvent(event: ProjectEvent) {
        when (event) {
            ProjectEvent.Initialize -> initialize()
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
                val s = _uiState.value
                if (s is ProjectUiState.Success) _uiState.value = s.copy(cursorAddress = event.addr)
                viewModelScope.launch { updateCursor(event.addr) }
            }
            // Lists, jumps, decompiler and graph come with their own screens.
            else -> Unit
        }
    }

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
            val result = R2PipeManager.open(context, filePath, flags, rawArgs)
            R2PipeManager.pendingCustomCommand = null
            R2PipeManager.pendingRestoreFlags = null
            result.onSuccess {
                analyzedSessions += it
                loadProject()
            }.onFailure { _uiState.value = ProjectUiState.Error(it.message ?: it.toString()) }
        }
    }

    private fun runAnalysis(command: String?) {
        _showAnalysisSheet.value = false
        viewModelScope.launch {
            _uiState.value = ProjectUiState.Analyzing
            if (command != null) repository.analyze(command)
            R2PipeManager.activeSessionId.value?.let { analyzedSessions += it }
            loadProject()
        }
    }

    private suspend fun loadProject() {
        repository.getSections()
            .onSuccess {
                _uiState.value = ProjectUiState.Success(
                    sections = it,
                    cursorAddress = repository.getSeek().getOrDefault(0L)
                )
            }
            .onFailure { _uiState.value = ProjectUiState.Error(it.message ?: it.toString()) }
    }

    private fun saveProject(name: String) {
        viewModelScope.launch {
            _saveState.value = SaveProjectState.Saving
            _saveState.value = savedProjectRepository.saveProject(name, R2PipeManager.currentFilePath.orEmpty())
                .fold(
                    { SaveProjectState.Success(context.getString(R.string.project_saved, name)) },
                    { SaveProjectState.Error(it.message ?: it.toString()) }
                )
        }
    }

    /** Stops the running command as Ctrl-C does in r2. */
    private fun interrupt() {
        val pid = R2PipeManager.activeSession?.process?.pid() ?: return
        runCatching { Runtime.getRuntime().exec(arrayOf("kill", "-INT", pid.toString())) }
    }

    private fun reconnect() {
        viewModelScope.launch {
            _reconnectState.value = ReconnectState.Reconnecting
            _reconnectState.value = R2PipeManager.replaceActiveSession(context, R2PipeManager.currentFilePath.orEmpty()).fold(
                { ReconnectState.Success(context.getString(R.string.project_reconnected)) },
                { ReconnectState.Error(it.message ?: it.toString()) }
            )
        }
    }

    companion object {
        /** Sessions already analysed (or restored), so coming back to them skips the analysis sheet. */
        internal val analyzedSessions = mutableSetOf<String>()
    }
}
