/*
 * Jumps to the end of the last list item without animation and turns auto-scroll back on; does
 * nothing when the list is empty.
 */
package top.melvodor.r2droid.feature.ai.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun autoScrollToEnd(listState: LazyListState, shouldAutoScrollState: MutableState<Boolean>) {
    val total = listState.layoutInfo.totalItemsCount
    if (total > 0) { listState.scrollToItem(total - 1, Int.MAX_VALUE); shouldAutoScrollState.value = true }
}
