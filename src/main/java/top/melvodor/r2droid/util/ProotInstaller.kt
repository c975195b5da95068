/*
 * Builds the proot environment in R2Runtime's rootfs dir. setup runs on the IO dispatcher and
 * follows a fixed order: download the archive to the cache, unpack it into a sibling "rootfs.new",
 * swap that in for the rootfs, run the optional command inside proot, and write the marker last.
 * Because the marker comes last, isEnvironmentReady is true only after every step has succeeded.
 * Errors are caught by runCatching, so callers get a Result instead of an exception.
 */
package top.melvodor.r2droid.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import java.io.File
import java.net.URL

/** Sets up the Linux environment r2 can run in (R2Runtime's proot and rootfs), the rootfs fetched from [SettingsManager.prootRootfsUrl]. */
object ProotInstaller {
    val rootfsOptions = listOf(
        ProotRootfsOption("alpine", "Alpine Linux"),
        ProotRootfsOption("debian", "Debian"),
        ProotRootfsOption("ubuntu", "Ubuntu"),
    )

    /**
     * Holds the alias of the installed rootfs, which setup compares against the requested alias.
     */
    private fun marker(context: Context) = File(R2Runtime.prootRootfs(context), ".installed")

    fun isEnvironmentReady(context: Context) = R2Runtime.prootBinary(context).canExecute() && marker(context).isFile

    /** Installs the prebuilt rootfs [alias]; unless [force], a ready environment of that alias is kept. */
    suspend fun install(context: Context, alias: String, force: Boolean = false) = setup(context, alias, force, null)

    /** As [install], then runs the custom setup command inside the environment. */
    suspend fun installManual(context: Context, alias: String, force: Boolean = false) =
        setup(context, alias, force, SettingsManager.prootCustomCommand)

    private suspend fun setup(context: Context, alias: String, force: Boolean, command: String?) =
        withContext(Dispatchers.IO) {
            runCatching {
                val dir = R2Runtime.prootRootfs(context)
                // Skips only when not forced, the environment is ready and the marker names the
                // same alias; a ready "alpine" environment asked for "debian" is rebuilt.
                if (!force && isEnvironmentReady(context) && marker(context).readText() == alias) return@runCatching
                check(R2Runtime.prootBinary(context).canExecute()) { "proot is missing" }
                // Download and unpack beside the current rootfs, so a failure leaves it as it was.
                val archive = File(context.cacheDir, "rootfs.tar.gz")
                // Trailing slashes are trimmed from the base so that joining it with
                // "/alias.tar.gz" never yields a double slash.
                URL("${SettingsManager.prootRootfsUrl.trimEnd('/')}/$alias.tar.gz").openStream().use { input ->
                    archive.outputStream().use { input.copyTo(it) }
                }
                // rootfs.new is emptied first so files left by an earlier interrupted run cannot
                // mix into the new tree.
                val fresh = File(dir.parentFile, "rootfs.new").apply { deleteRecursively(); mkdirs() }
                try {
                    run("tar", "-xzf", archive.path, "-C", fresh.path)
                } finally {
                    // The archive is deleted whether tar succeeds or fails.
                    archive.delete()
                }
                dir.deleteRecursively()
                check(fresh.renameTo(dir)) { "cannot move $fresh" }
                if (!command.isNullOrBlank()) {
                    // Runs the command under proot with fake root ids (-0), the new rootfs as /
                    // and /root as the working dir.
                    run(R2Runtime.prootBinary(context).path, "-0", "-r", dir.path, "-w", "/root", "/bin/sh", "-c", command)
                }
                marker(context).writeText(alias)
            }
        }

    private fun run(vararg args: String) {
        val process = ProcessBuilder(*args).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        // stderr is merged into stdout and read to the end before waitFor, so the whole output is
        // caught. A nonzero exit fails with that output, or with "<program> failed" when it is
        // blank.
        check(process.waitFor() == 0) { output.ifBlank { "${args[0]} failed" } }
    }
}
