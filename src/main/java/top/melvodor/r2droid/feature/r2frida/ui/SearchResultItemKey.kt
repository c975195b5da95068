/*
 * Maps a list index to the key the given function computes for that result.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult

class SearchResultItemKey(
    private val key: (FridaSearchResult) -> Any,
    private val items: List<FridaSearchResult>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Out-of-range indexes throw.
        return key.invoke(items[index])
    }
}
