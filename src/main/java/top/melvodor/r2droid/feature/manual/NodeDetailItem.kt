/*
 * Draws the item at an index as a node row, and a click on it sends the node's prefix to
 * onNavigate.
 */
package top.melvodor.r2droid.feature.manual

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import top.melvodor.r2droid.util.ManualNode

class NodeDetailItem(private val items: List<Any>, private val onNavigate: (String) -> Unit) :
    @Composable
    (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException unless the item is a ManualNode.
        val node = items[index] as ManualNode
        NodeRow(node) { onNavigate(node.prefix) }
    }
}
