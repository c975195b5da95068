/*
 * Maps a lazy-list index to the content type computed for the entry at that index.
 */
package top.melvodor.r2droid.feature.graph.ui

internal class GraphItemContentTypeFunction(
    private val contentType: (GraphTypeEntry) -> Any?,
    private val items: List<GraphTypeEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
