/*
 * Adapts an item-based span function to the index-based span callback of a lazy grid's items call.
 * It finds the item in the same list the grid draws from. The scope is passed through unchanged,
 * so the span function can read values such as maxLineSpan.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Maps an index of the utility tool grid to the grid span of the item at that index.
 */
class ToolSpanLookup(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span lambda receives the item, never the index; an index outside items throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
