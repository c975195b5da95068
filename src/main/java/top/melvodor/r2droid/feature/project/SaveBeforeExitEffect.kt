/*
 * Completes a deferred exit. When a save succeeds while an exit is pending, it clears the
 * pending-exit and dialog flags, closes the session and navigates back.
 */
package top.melvodor.r2droid.feature.project

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

/**
 * 保存完成后退出会话并导航返回的 effect。
 * 等待保存成功后再执行退出操作。
 */
@Composable
internal fun SaveBeforeExitEffect(
    pendingExitOnSave: androidx.compose.runtime.MutableState<Boolean>,
    saveState: SaveProjectState,
    showSaveBeforeExitDialog: androidx.compose.runtime.MutableState<Boolean>,
    onNavigateBack: () -> Unit,
    activeSessionId: String,
    context: android.content.Context
) {
    // Keyed on saveState, so it runs again each time the save state changes. A Success with no
    // pending exit, or any other state, does nothing.
    LaunchedEffect(saveState) {
        if (pendingExitOnSave.value && saveState is SaveProjectState.Success) {
            pendingExitOnSave.value = false
            showSaveBeforeExitDialog.value = false
            closeSessionAndCleanup(context, activeSessionId)
            onNavigateBack()
        }
    }
}
