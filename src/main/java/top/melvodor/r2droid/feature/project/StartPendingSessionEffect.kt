/*
 * Starts a deferred session at most once per Analyzing phase. It reads pending work from
 * R2PipeManager and sends the matching start event to the view model. A shared flag blocks repeat
 * starts until the UI state leaves Analyzing.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

import top.melvodor.r2droid.util.R2PipeManager

/**
 * 自定义命令/恢复会话的一次性启动 effect。
 *
 * 进入 Analyzing 状态且尚未触发时，根据 R2PipeManager 中待处理的自定义命令或恢复标志启动对应会话；
 * 离开 Analyzing 状态后重置触发标记。
 */
@Composable
internal fun StartPendingSessionEffect(
    viewModel: ProjectViewModel,
    uiState: ProjectUiState,
    pendingStartTriggered: androidx.compose.runtime.MutableState<Boolean>
) {
    LaunchedEffect(uiState) {
        if (uiState is ProjectUiState.Analyzing && !pendingStartTriggered.value) {
            when {
                // A pending custom command wins over restore flags when both are set. If neither
                // is set, the flag stays false and the next state change checks again.
                R2PipeManager.pendingCustomCommand != null -> {
                    viewModel.onEvent(ProjectEvent.StartCustomCommandSession)
                    pendingStartTriggered.value = true
                }
                R2PipeManager.pendingRestoreFlags != null -> {
                    viewModel.onEvent(ProjectEvent.StartRestoreSession)
                    pendingStartTriggered.value = true
                }
            }
        } else if (uiState !is ProjectUiState.Analyzing) {
            // Resetting here lets a later return to Analyzing start a session again.
            pendingStartTriggered.value = false
        }
    }
}
