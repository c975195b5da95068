/*
 * Builds a session under a fresh random UUID, using any pending project id. It then publishes a
 * new map containing it, makes it active, bumps the version counter and returns the id.
 */
package top.melvodor.r2droid.util

import android.content.Context
import java.util.UUID

/** 创建 session 主体，设为活跃 session 并更新状态。 */
internal suspend fun R2PipeManager.createSessionCoroutine(
    context: Context,
    filePath: String,
    flags: String,
    rawArgs: String
): Result<String> = runCatching {
    val sessionId = UUID.randomUUID().toString()
    val session = buildSession(context, sessionId, filePath, flags, rawArgs, pendingProjectId)
    // 写入新 map 并发布到 flow
    val newMap = _sessions.value.toMutableMap().apply { this[sessionId] = session }
    _sessions.value = newMap
    _activeSessionId.value = sessionId
    _sessionsVersion.incrementAndGet()
    // Cleared only after buildSession succeeds, so a failed build keeps the pending id for the
    // next attempt.
    pendingProjectId = null
    _state.value = session.state.value
    sessionId
}
