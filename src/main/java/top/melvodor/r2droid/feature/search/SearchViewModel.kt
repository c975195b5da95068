/*
 * Holds the search tab's state and runs one r2 search at a time through SearchRepository. search()
 * marks the state as searching and keeps the previous hits. It then launches a coroutine in the
 * ViewModel scope, and that coroutine's Result replaces the whole state with either the new hits
 * or an error message.
 */
package top.melvodor.r2droid.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.melvodor.r2droid.core.data.model.SearchResult
import top.melvodor.r2droid.feature.search.data.SearchRepository
import top.melvodor.r2droid.feature.search.data.SearchType

/**
 * results stays null until a search finishes, so the screen can tell "never searched" apart from
 * "no hits", which is an empty list.
 */
data class SearchUiState(
    val results: List<SearchResult>? = null,
    val isSearching: Boolean = false,
    val error: String? = null
)

@HiltViewModel
class SearchViewModel @Inject constructor(private val repository: SearchRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /** A blank query is refused: r2 would only print its usage. */
    fun search(type: SearchType, query: String) {
        // Calls made while a search runs are dropped, so only one coroutine writes the state at a
        // time.
        if (query.isBlank() || _uiState.value.isSearching) return
        // Old hits stay visible while searching, but any earlier error is cleared because error
        // defaults to null.
        _uiState.value = SearchUiState(_uiState.value.results, isSearching = true)
        viewModelScope.launch {
            // Success leaves isSearching false. Failure drops the hits and falls back to the
            // throwable's toString when it has no message.
            _uiState.value = repository.search(type, query.trim()).fold(
                { SearchUiState(it) },
                { SearchUiState(error = it.message ?: it.toString()) }
            )
        }
    }
}
