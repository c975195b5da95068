/*
 * Runs a command and hands the pipe's output stream to block, whose value becomes the Result. It
 * follows the same Executing, then Success or Failure, state steps and republishing.
 */
package top.melvodor.r2droid.util

import java.io.InputStream
import top.melvodor.r2droid.util.R2PipeManager.R2Session
import top.melvodor.r2droid.util.R2PipeManager.State

/**
 * 执行命令并将输出流交给 [block] 处理；未连接时直接返回失败，不更新 state。
 */
internal suspend fun <T> R2PipeManager.executeStreamCoroutine(
    session: R2Session,
    cmd: String,
    sessionId: String,
    block: suspend (InputStream) -> T
): Result<T> {
    // Here a disconnected session fails without changing its state or publishing anything.
    if (!session.isConnected.get()) {
        return Result.failure(IllegalStateException("R2Pipe session is not connected."))
    }
    return try {
        session.state.value = State.Executing(cmd)
        publishActiveStateFrom(sessionId)
        val stream = pipeCmdStream(session, cmd)
        // The stream is consumed inside block, so an exception from block also ends in Failure and
        // may mark the session disconnected.
        val result = block(stream)
        session.dirtyAfterSave = true
        session.state.value = State.Success(cmd, "Stream completed")
        publishActiveStateFrom(sessionId)
        Result.success(result)
    } catch (e: Exception) {
        session.state.value = State.Failure(cmd, e)
        if (!pipeIsRunning(session)) {
            session.isConnected.set(false)
        }
        publishActiveStateFrom(sessionId)
        Result.failure(e)
    }
}
