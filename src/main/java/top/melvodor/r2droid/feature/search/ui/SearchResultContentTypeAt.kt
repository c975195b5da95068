/*
 * Maps an index to a content type by taking the item at that index from the list given at
 * construction and passing it to the per-item function.
 */
package top.melvodor.r2droid.feature.search.ui

import top.melvodor.r2droid.core.data.model.SearchResult

internal class SearchResultContentTypeAt(
    private val contentType: (SearchResult) -> Any?,
    private val items: List<SearchResult>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        val item = items[index]
        return contentType(item)
    }
}
