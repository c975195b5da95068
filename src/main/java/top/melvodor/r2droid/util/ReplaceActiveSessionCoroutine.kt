/*
 * Opens a new session for the given file under the old session's id and closes the old pipe. It
 * then swaps the new session into the map, keeps that id active, publishes its state and bumps the
 * version counter.
 */
package top.melvodor.r2droid.util

import android.content.Context
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.util.R2PipeManager.R2Session

/** 用新打开的 session 替换活跃 session，复用旧 sessionId。 */
internal suspend fun R2PipeManager.replaceActiveSessionCoroutine(
    oldSession: R2Session,
    context: Context,
    filePath: String,
    flags: String,
    rawArgs: String
): Result<Unit> = runCatching {
    // HTTP 模式下新会话使用旧端口 + 1，避免与尚未关闭的旧会话端口冲突
    val port = if (oldSession.isHttpMode) {
        (oldSession.httpPort ?: SettingsManager.httpPort) + 1
    } else {
        // Outside HTTP mode the configured port is used as is; in HTTP mode an old port of 9090
        // gives 9091.
        SettingsManager.httpPort
    }
    val newSession = buildSession(
        context = context,
        sessionId = oldSession.sessionId,
        filePath = filePath,
        flags = flags,
        rawArgs = rawArgs,
        httpPort = port
    )
    // The old pipe is closed only after buildSession succeeds, so a failed open leaves the old
    // session in place.
    closeSessionPipe(oldSession, true)
    // 替换 map 中的旧 session
    val newMap = _sessions.value.toMutableMap().apply { this[oldSession.sessionId] = newSession }
    _sessions.value = newMap
    _activeSessionId.value = oldSession.sessionId
    _state.value = newSession.state.value
    _sessionsVersion.incrementAndGet()
    pendingProjectId = null
}
