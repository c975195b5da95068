package top.melvodor.r2droid.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import top.melvodor.r2droid.core.data.model.SavedProject
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository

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
    private val _events = Channel<HomeUiEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    private val _savedProjects = MutableStateFlow<List<SavedProject>>(emptyList())
    val savedProjects = _savedProjects.asStateFlow()

    fun loadSavedProjects() {
        viewModelScope.launch { _savedProjects.value = savedProjectRepository.getAllProjects() }
    }

    fun deleteProject(project: SavedProject) {
        viewModelScope.launch {
            savedProjectRepository.deleteProject(project)
            _savedProjects.value = savedProjectRepository.getAllProjects()
        }
    }

    fun onSettingsClicked() = send(HomeUiEvent.NavigateToSettings)
    fun onAboutClicked() = send(HomeUiEvent.NavigateToAbout)
    fun onFeaturesClicked() = send(HomeUiEvent.NavigateToFeatures)

    // The project screen opens the session for the project.
    fun onRestoreProject(context: Context, project: SavedProject) = send(HomeUiEvent.NavigateToProject)

    private fun send(event: HomeUiEvent) {
        _events.trySend(event)
    }
}
