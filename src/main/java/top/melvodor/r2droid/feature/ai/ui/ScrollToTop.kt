/*
 * Animates the list back to its first item.
 */
package top.melvodor.r2droid.feature.ai.ui

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
