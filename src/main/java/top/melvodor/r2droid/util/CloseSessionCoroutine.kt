/*
 * Closes the session's pipe, then publishes a copy of the sessions map without id. Only when the
 * closed session was the active one do the active id, the state and the version counter change.
 */
package top.melvodor.r2droid.util

import top.melvodor.r2droid.util.R2PipeManager.R2Session
import top.melvodor.r2droid.util.R2PipeManager.State

/** 关闭 session，并在其为活跃 session 时切换到剩余的第一个 session。 */
internal suspend fun R2PipeManager.closeSessionCoroutine(
    session: R2Session,
    id: String
): Result<Unit> = runCatching {
    closeSessionPipe(session, false)
    // 从 map 中移除
    val newMap = _sessions.value.toMutableMap().apply { remove(id) }
    _sessions.value = newMap
    if (_activeSessionId.value == id) {
        _activeSessionId.value = newMap.keys.firstOrNull()
        // With no sessions left, the state falls back to Idle.
        _state.value = _activeSessionId.value?.let { newMap[it]?.state?.value } ?: State.Idle
        // 标记 Session 结构已变更
        _sessionsVersion.incrementAndGet()
    }
}
