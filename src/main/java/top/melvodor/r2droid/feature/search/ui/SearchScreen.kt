/*
 * Draws the search tab. At the top sit a query field with a search button, then a scrolling row of
 * chips that picks the search type. Below them comes a spinner, an error, a no-results note or the
 * list of hits. Query and type survive recreation through rememberSaveable, while hits, progress
 * and errors come from the ViewModel's state flow. The keyboard's search action and the button
 * both call the same run lambda.
 */
package top.melvodor.r2droid.feature.search.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.SearchResult
import top.melvodor.r2droid.core.ui.components.ListItemActions
import top.melvodor.r2droid.feature.bininfo.ui.AddressRow
import top.melvodor.r2droid.feature.search.SearchViewModel
import top.melvodor.r2droid.feature.search.data.SearchType

/** The search tab: a query, the kind of r2 search, and the hits, each with the address actions. */
@Composable
fun SearchScreen(
    itemActions: ListItemActions,
    resultListState: LazyListState?,
    viewModel: SearchViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()
    var query by rememberSaveable { mutableStateOf("") }
    var type by rememberSaveable { mutableStateOf(SearchType.STRING) }
    // Both triggers share this lambda. It reads query and type when it is invoked, so it searches
    // with the current text and the selected chip.
    val run = { viewModel.search(type, query) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                query, { query = it }, Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.search_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { run() })
            )
            // The button repeats the ViewModel's own guards. The keyboard action has no such check
            // and relies on search() to ignore blank or overlapping requests.
            Button(run, Modifier.padding(start = 8.dp), enabled = query.isNotBlank() && !state.isSearching) {
                Text(stringResource(R.string.common_search))
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp)) {
            // One chip per enum entry, in declaration order. Selecting a chip only changes the
            // type; it does not start a search.
            SearchType.entries.forEach {
                FilterChip(type == it, { type = it }, { Text(stringResource(it.label)) }, Modifier.padding(end = 6.dp))
            }
        }
        val results = state.results
        // Order matters here. A running search shows the spinner even though the previous hits are
        // still in the state, and an error wins over hits. While results is still null and there
        // is no error, nothing is drawn below the chips.
        when {
            state.isSearching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            state.error != null -> Text(state.error.orEmpty(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
            results?.isEmpty() == true -> Text(stringResource(R.string.search_no_results), Modifier.padding(16.dp))
            // A caller-supplied list state lets the scroll position outlive this screen. Without
            // one, a state remembered here is used instead.
            results != null -> LazyColumn(Modifier.fillMaxSize(), resultListState ?: rememberLazyListState()) {
                // Each key joins offset and data, so offset 4096 with data "hello" gives
                // "4096:hello". Every row gets a null content type. The item-content object is
                // wrapped in a lambda that passes this item scope and the row index.
                items(
                    results.size,
                    SearchResultKeyAt({ "${it.offset}:${it.data}" }, results),
                    SearchResultContentTypeAt(SearchResultNullContentType, results),
                    SearchResultItemContent(results, itemActions).let { c -> { i: Int -> c(this, i) } }
                )
            }
        }
    }
}

/**
 * Draws one hit as an address row from its offset, data and type, with the shared item actions.
 */
@Composable
fun SearchResultItem(item: SearchResult, actions: ListItemActions) = AddressRow(item.offset, item.data, item.type, actions)
