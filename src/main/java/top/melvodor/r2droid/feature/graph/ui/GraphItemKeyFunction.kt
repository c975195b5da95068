/*
 * Maps a lazy-list index to the key of the entry at that index.
 */
package top.melvodor.r2droid.feature.graph.ui

internal class GraphItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<GraphTypeEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
