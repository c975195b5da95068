/*
 * Runs one command on a session and returns its output or error as a Result. The session's state
 * moves to Executing, then to Success or Failure, and is republished after each change through
 * publishActiveStateFrom.
 */
package top.melvodor.r2droid.util

import top.melvodor.r2droid.util.R2PipeManager.R2Session
import top.melvodor.r2droid.util.R2PipeManager.State

/**
 * 执行命令并在各阶段更新 session 的 state；失败时若管道已停止则标记为未连接。
 */
internal suspend fun R2PipeManager.executeCoroutine(
    session: R2Session,
    cmd: String,
    sessionId: String
): Result<String> {
    // A disconnected session fails without touching the pipe but still records Failure and
    // publishes it.
    if (!session.isConnected.get()) {
        val ex = IllegalStateException("R2Pipe session is not connected.")
        session.state.value = State.Failure(cmd, ex)
        publishActiveStateFrom(sessionId)
        return Result.failure(ex)
    }
    return try {
        session.state.value = State.Executing(cmd)
        publishActiveStateFrom(sessionId)
        val output = pipeCmd(session, cmd)
        session.dirtyAfterSave = true
        session.state.value = State.Success(cmd, output)
        publishActiveStateFrom(sessionId)
        Result.success(output)
    } catch (e: Exception) {
        session.state.value = State.Failure(cmd, e)
        // Only a stopped pipe clears isConnected, so an error on a live pipe keeps the session
        // usable.
        if (!pipeIsRunning(session)) {
            session.isConnected.set(false)
        }
        publishActiveStateFrom(sessionId)
        Result.failure(e)
    }
}
