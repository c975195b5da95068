package top.melvodor.r2droid.feature.ai.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// Turns auto-scroll off when the user scrolls back up, and on again once the list rests at its end.
class AutoScrollCollector(
    private val prevIndex: Ref.IntRef,
    private val prevOffset: Ref.IntRef,
    private val listState: LazyListState,
    private val shouldAutoScrollState: MutableState<Boolean>
) : FlowCollector<Triple<Int, Int, Boolean>> {
    override suspend fun emit(value: Triple<Int, Int, Boolean>) {
        val (idx, off, scrolling) = value
        // Only a user-driven scroll upward, to an earlier item or higher within the same item,
        // turns auto-scroll off.
        if (scrolling && (idx < prevIndex.element || (idx == prevIndex.element && off < prevOffset.element))) {
            shouldAutoScrollState.value = false
        }
        if (!scrolling && !listState.canScrollForward) {
            shouldAutoScrollState.value = true
        }
        // Updated on every emission, idle ones included, so the next upward check compares against
        // the latest position.
        prevIndex.element = idx
        prevOffset.element = off
    }
}
