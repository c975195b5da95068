/*
 * Closes the active session and then navigates back, with both steps run in order inside one
 * coroutine launched in the given scope.
 */
package top.melvodor.r2droid.feature.project

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// =============================================================================
// 会话退出逻辑
// =============================================================================

/**
 * 关闭当前 session 并导航返回。
 */
internal fun closeSessionAndNavigateBack(
    scope: CoroutineScope,
    activeSessionId: String,
    context: android.content.Context,
    onNavigateBack: () -> Unit
) {
    scope.launch {
        closeSessionAndCleanup(context, activeSessionId)
        // Runs only after the cleanup call returns, so navigation never happens before the session
        // is closed.
        onNavigateBack()
    }
}
