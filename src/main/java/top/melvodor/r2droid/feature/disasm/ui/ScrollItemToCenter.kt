/*
 * Centers an item that is already laid out by measuring its current offset and animating the
 * difference.
 */
package top.melvodor.r2droid.feature.disasm.ui

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

import kotlin.math.abs

import kotlinx.coroutines.delay

/**
 * Scrolls the viewer list so that the item at [clampedIndex] is vertically centered.
 */
internal suspend fun scrollItemToCenter(listState: LazyListState, clampedIndex: Int) {
    // The short wait gives pending layout time to settle before the target is looked up.
    delay(50)

    val layoutInfo = listState.layoutInfo
    val viewportHeight = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
    val targetItem = layoutInfo.visibleItemsInfo.find { it.index == clampedIndex }
    if (targetItem != null && viewportHeight > 0) {
        // With a 1000 px viewport and a 100 px item, the centered offset is 450, so an item at 700
        // scrolls by 250.
        val itemCenter = (viewportHeight - targetItem.size) / 2
        val itemOffset = targetItem.offset
        val scrollBy = itemOffset - itemCenter
        if (itemCenter > 0 && abs(scrollBy) > 1) {
            listState.animateScrollBy(scrollBy.toFloat())
        }
    }
}
