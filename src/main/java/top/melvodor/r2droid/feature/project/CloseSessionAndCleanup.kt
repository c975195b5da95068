package top.melvodor.r2droid.feature.project

import android.content.Context
import top.melvodor.r2droid.util.R2PipeManager

/** Closes one session and forgets what the project screen kept for it. */
suspend fun closeSessionAndCleanup(context: Context, sessionId: String) {
    R2PipeManager.closeSession(sessionId)
    ProjectViewModel.analyzedSessions -= sessionId
}
