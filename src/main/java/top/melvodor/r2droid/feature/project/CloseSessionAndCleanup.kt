/*
 * Closes one r2 session and drops it from ProjectViewModel's analyzed set on the main thread, so
 * callers can navigate as soon as it returns.
 */
package top.melvodor.r2droid.feature.project

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.util.R2PipeManager

/** Closes one session and forgets what the project screen kept for it; ends on the main thread, where callers navigate. */
suspend fun closeSessionAndCleanup(context: Context, sessionId: String) = withContext(Dispatchers.Main) {
    R2PipeManager.closeSession(sessionId)
    ProjectViewModel.analyzedSessions -= sessionId
}
