/*
 * Delegates both calls unchanged to the shared R2PipeManager, so its results and failures pass
 * straight through.
 */
package top.melvodor.r2droid.core.data.source

import top.melvodor.r2droid.util.R2PipeManager

/** Runs the commands in the active r2 session. */
class R2PipeDataSource : R2DataSource {
    override suspend fun executeCommand(cmd: String) = R2PipeManager.execute(cmd)

    override suspend fun executeJson(cmd: String) = R2PipeManager.executeJson(cmd)
}
