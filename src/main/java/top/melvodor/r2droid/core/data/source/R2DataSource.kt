/*
 * Two suspending calls that return r2 output as text, or the failure, inside a Result.
 */
package top.melvodor.r2droid.core.data.source

/** r2 commands for the repositories. */
interface R2DataSource {
    suspend fun executeCommand(cmd: String): Result<String>

    suspend fun executeJson(cmd: String): Result<String>
}
