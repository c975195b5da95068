/*
 * Maps a search-result index to the key of the item at that index.
 */
package top.melvodor.r2droid.feature.manual

class SearchResultsKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
