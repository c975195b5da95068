/*
 * Draws one search result for an index-based composable item slot by looking up the result at that
 * index in the list given at construction and passing it to SearchResultItem.
 */
package top.melvodor.r2droid.feature.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import top.melvodor.r2droid.core.data.model.SearchResult
import top.melvodor.r2droid.core.ui.components.ListItemActions

internal class SearchResultItemContent(
    private val items: List<SearchResult>,
    private val actions: ListItemActions
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Every row gets the same actions object, so only the item differs from index to index.
        SearchResultItem(item, actions)
    }
}
