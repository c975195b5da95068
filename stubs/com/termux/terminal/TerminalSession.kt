// Stand-in for termux's terminal library (served by JitPack only): the members this app calls.
// No PTY: the process gets pipes, and the session echoes and edits the typed line as a tty would.
package com.termux.terminal

import android.os.Handler
import android.os.Looper
import java.io.File
import kotlin.concurrent.thread

interface TerminalSessionClient {
    fun onTextChanged(changedSession: TerminalSession)
    fun onSessionFinished(finishedSession: TerminalSession)
}

class TerminalSession(
    private val shellPath: String,
    private val cwd: String,
    private val args: Array<String>,
    private val env: Array<String>,
    private val transcriptRows: Int?,
    private val client: TerminalSessionClient
) {
    private val lines = arrayListOf("")
    private val line = StringBuilder()
    private val queued = StringBuilder()
    private val main = Handler(Looper.getMainLooper())
    private var process: Process? = null

    val transcriptText: String get() = synchronized(lines) { lines.joinToString("\n") }

    val isRunning: Boolean get() = process?.isAlive == true

    /** The view calls this on its first layout; the process starts then. */
    fun updateSize(columns: Int, rows: Int) {
        // Only the first call does anything, and columns and rows go unused, whereas termux's
        // session resizes its emulator and the PTY window on later calls.
        if (process != null) return
        val pb = ProcessBuilder(listOf(shellPath) + args.drop(1)).directory(File(cwd)).redirectErrorStream(true)
        pb.environment().clear()
        env.forEach { pb.environment()[it.substringBefore('=')] = it.substringAfter('=') }
        val p = try { pb.start() } catch (e: Exception) { append("${e.message}\n"); return }
        process = p
        thread(isDaemon = true) {
            val reader = p.inputStream.reader()
            val buf = CharArray(4096)
            while (true) {
                val n = reader.read(buf)
                if (n < 0) break
                append(String(buf, 0, n))
            }
            main.post { client.onSessionFinished(this) }
        }
        send("")
    }

    fun write(data: String) {
        for (c in data) when (c) {
            '\r', '\n' -> { append("\n"); send(line.append('\n').toString()); line.setLength(0) }
            '\u007f', '\b' -> if (line.isNotEmpty()) {
                line.setLength(line.length - 1)
                synchronized(lines) { lines[lines.size - 1] = lines.last().dropLast(1) }
                main.post { client.onTextChanged(this) }
            }
            else -> { line.append(c); append(c.toString()) }
        }
    }

    fun finishIfRunning() {
        process?.destroy()
    }

    private fun send(text: String) {
        queued.append(text)
        val p = process ?: return
        runCatching { p.outputStream.run { write(queued.toString().toByteArray()); flush() } }
        queued.setLength(0)
    }

    private fun append(text: String) {
        synchronized(lines) {
            // Output is stored raw, so escape sequences are not interpreted as termux's emulator
            // would.
            for (c in text) when (c) {
                '\n' -> lines.add("")
                '\r' -> {}
                else -> lines[lines.size - 1] = lines.last() + c
            }
            while (lines.size > (transcriptRows ?: 2000)) lines.removeAt(0)
        }
        main.post { client.onTextChanged(this) }
    }
}
