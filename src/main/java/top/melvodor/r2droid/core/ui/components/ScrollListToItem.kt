package top.melvodor.r2droid.core.ui.components

// Scrolls list to item index inside a coroutine.
internal suspend fun scrollListToItem(
	listState: androidx.compose.foundation.lazy.LazyListState,
	targetIndex: Int
) {
	// scrollToItem suspends, so callers must launch this in a coroutine.
	listState.scrollToItem(targetIndex)
}
