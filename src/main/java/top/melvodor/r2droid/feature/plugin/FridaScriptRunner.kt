/*
 * Passes a script file's absolute path to R2PipeManager after the ":." prefix and returns its
 * Result.
 */
package top.melvodor.r2droid.feature.plugin

import java.io.File

import top.melvodor.r2droid.util.R2PipeManager

internal suspend fun runFridaScript(scriptFile: File): Result<String> {
    return R2PipeManager.execute(":. ${scriptFile.absolutePath}")
}
