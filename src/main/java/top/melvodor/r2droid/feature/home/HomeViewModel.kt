/*
 * Backs the home screen: it holds the saved-project list and emits one-shot navigation and message
 * events through a channel. Opening a file or restoring a project first checks that r2 can run,
 * and otherwise routes to PRoot setup. A restore only stores pending values on R2PipeManager and
 * leaves starting the session to the project screen.
 */
package top.melvodor.r2droid.feature.home

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import top.melvodor.r2droid.core.data.model.SavedProject
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository
import top.melvodor.r2droid.feature.project.openPickedFile
import top.melvodor.r2droid.util.ProotInstaller
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

sealed interface HomeUiEvent {
    object NavigateToProject : HomeUiEvent
    object NavigateToAbout : HomeUiEvent
    object NavigateToSettings : HomeUiEvent
    object NavigateToFeatures : HomeUiEvent
    object NavigateToProotSetup : HomeUiEvent
    data class ShowError(val message: String) : HomeUiEvent
    data class ShowMessage(val message: String) : HomeUiEvent
}

class HomeViewModel(private val savedProjectRepository: SavedProjectRepository) : ViewModel() {
    /**
     * The buffered channel keeps events sent before the screen collects them, and receiveAsFlow
     * hands each event to a single collector.
     */
    private val _events = Channel<HomeUiEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    private val _savedProjects = MutableStateFlow<List<SavedProject>>(emptyList())
    val savedProjects = _savedProjects.asStateFlow()

    fun loadSavedProjects() {
        viewModelScope.launch { _savedProjects.value = savedProjectRepository.getAllProjects() }
    }

    fun deleteProject(project: SavedProject) {
        viewModelScope.launch {
            // The list is read again after the delete rather than edited in place, so it matches
            // what the repository holds.
            savedProjectRepository.deleteProject(project)
            _savedProjects.value = savedProjectRepository.getAllProjects()
        }
    }

    fun onSettingsClicked() = send(HomeUiEvent.NavigateToSettings)
    fun onAboutClicked() = send(HomeUiEvent.NavigateToAbout)
    fun onFeaturesClicked() = send(HomeUiEvent.NavigateToFeatures)

    /** Opens a file picked with the document picker, then the project screen. */
    fun onFileOpened(context: Context, uri: Uri) {
        if (!canRunR2(context)) return send(HomeUiEvent.NavigateToProotSetup)
        viewModelScope.launch {
            // fold turns success into navigation and failure into an error message. When the
            // exception has no message, its toString is shown instead.
            openPickedFile(context, uri).fold(
                { send(HomeUiEvent.NavigateToProject) },
                { send(HomeUiEvent.ShowError(it.message ?: it.toString())) }
            )
        }
    }

    // The project screen opens the session: it reruns the script on the file the script names.
    fun onRestoreProject(context: Context, project: SavedProject) {
        if (!canRunR2(context)) return send(HomeUiEvent.NavigateToProotSetup)
        // Both pending values are set before the navigation event goes out, so they are in place
        // when the project screen reads them.
        R2PipeManager.pendingProjectId = project.scriptPath
        R2PipeManager.pendingRestoreFlags = "-i ${project.scriptPath}"
        send(HomeUiEvent.NavigateToProject)
    }

    fun onResumeSession() = send(HomeUiEvent.NavigateToProject)

    // Without an r2 to start (in PRoot mode, a ready environment), opening a file goes to the PRoot setup.
    private fun canRunR2(context: Context) =
        if (SettingsManager.useProotMode) ProotInstaller.isEnvironmentReady(context) else R2Runtime.r2Binary(context).exists()

    private fun send(event: HomeUiEvent) {
        // trySend does not suspend, so send works from plain click handlers outside coroutines.
        _events.trySend(event)
    }
}
