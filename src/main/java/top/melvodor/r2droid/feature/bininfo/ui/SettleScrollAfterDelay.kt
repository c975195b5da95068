/*
 * Marks scroll unsettled for 75 ms; cancellation during the wait leaves it false.
 */
package top.melvodor.r2droid.feature.bininfo.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun settleScrollAfterDelay(scrollSettled: MutableState<Boolean>) {
    scrollSettled.value = false
    delay(75)
    scrollSettled.value = true
}
