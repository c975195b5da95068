/*
 * Builds the process setup for running r2 from the app's private files. The argument list is
 * either r2 itself or PRoot wrapping r2 inside its rootfs, as SettingsManager.useProotMode says.
 * The environment points HOME, PATH, libraries and temp files into app storage. R2PipeManager uses
 * command and environment for long-lived sessions, runOnce serves single runs, and
 * buildTerminalLaunch hands the same setup to a terminal as argv and KEY=VALUE arrays.
 */
package top.melvodor.r2droid.util

import android.content.Context
import java.io.File
import top.melvodor.r2droid.core.data.prefs.SettingsManager

/**
 * Where radare2 is installed in the app's files (`files/radare2/bin/r2`, libraries in `lib/`) and
 * how it is started: directly, or in PRoot mode through `files/proot/proot` over its rootfs.
 * HOME is the files dir, so `~/.radare2rc` is `files/.radare2rc`.
 */
object R2Runtime {
    class TerminalLaunch(
        val executable: String,
        val workingDirectory: String,
        val args: Array<String>,
        val environment: Array<String>
    )

    fun r2Binary(context: Context) = File(context.filesDir, "radare2/bin/r2")

    fun prootBinary(context: Context) = File(context.filesDir, "proot/proot")

    fun prootRootfs(context: Context) = File(context.filesDir, "proot/rootfs")

    fun environment(context: Context): Map<String, String> {
        val bin = r2Binary(context).parentFile!!
        return mapOf(
            "HOME" to context.filesDir.absolutePath,
            "PATH" to bin.absolutePath + ":" + (System.getenv("PATH") ?: "/system/bin"),
            "LD_LIBRARY_PATH" to File(bin.parentFile, "lib").absolutePath,
            "TMPDIR" to context.cacheDir.absolutePath
        )
    }

    /** The command line that runs r2 with [args]; argv[0] first. */
    fun command(context: Context, args: List<String>): List<String> {
        if (!SettingsManager.useProotMode) return listOf(r2Binary(context).absolutePath) + args
        val home = context.filesDir.absolutePath
        return listOf(
            prootBinary(context).absolutePath, "--kill-on-exit", "-r", prootRootfs(context).absolutePath,
            "-b", "/dev", "-b", "/proc", "-b", "/sys", "-b", "/storage", "-b", home, "-w", home, "r2"
        ) + args
    }

    /** Runs r2 once with [args], from the files dir, and gives its output (stderr included). */
    fun runOnce(context: Context, args: List<String>): String {
        val pb = ProcessBuilder(command(context, args)).directory(context.filesDir).redirectErrorStream(true)
        pb.environment().putAll(environment(context))
        val p = pb.start()
        // stdin is closed at once, so r2 reads end of input instead of waiting; all output is read
        // before waitFor, so a full pipe cannot stall r2.
        p.outputStream.close()
        return p.inputStream.bufferedReader().readText().also { p.waitFor() }
    }

    /** r2 on the active session's file (an empty buffer without one), in the terminal. */
    fun buildTerminalLaunch(context: Context): TerminalLaunch {
        val cmd = command(context, listOf(R2PipeManager.currentFilePath ?: "malloc://512"))
        // Later entries win: environment() overrides the inherited values, and then TERM is set.
        val env = System.getenv() + environment(context) + ("TERM" to "xterm-256color")
        return TerminalLaunch(
            cmd[0],
            context.filesDir.absolutePath,
            cmd.toTypedArray(),
            env.map { "${it.key}=${it.value}" }.toTypedArray()
        )
    }
}
