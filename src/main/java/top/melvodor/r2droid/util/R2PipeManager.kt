/*
 * Keeps a registry of r2 processes keyed by session id and routes commands to whichever one is
 * active. Each process is reached over its own stdin/stdout pipe or a local HTTP port.
 * buildSession starts a process and waits until r2 is ready, pipeCmdStream sends one command and
 * hands back only that command's reply, and closeSessionPipe ends the process. Each session's
 * Mutex runs its commands one at a time, because pipe replies share one buffered stdout and are
 * split only by the NUL r2 writes after each. The top-level state mirrors the active session's own
 * state, copied over on a switch and by publishActiveStateFrom.
 */
package top.melvodor.r2droid.util

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.core.data.prefs.SettingsManager

/**
 * The open r2 sessions, one r2 process each, and the active one that commands go to. Transport as
 * [SettingsManager.useHttpMode] says: r2pipe over stdin/stdout (`-q0`) or r2's HTTP server.
 */
object R2PipeManager {
    /**
     * Idle comes before any command; Executing, Success and Failure carry the command, so a reader
     * can tell which call a state belongs to. Each session has its own state, and the top-level
     * state copies the active one's.
     */
    sealed class State {
        data object Idle : State()
        data class Executing(val command: String) : State()
        data class Success(val command: String, val output: String) : State()
        data class Failure(val command: String, val error: Throwable) : State()
    }

    data class ProjectInfo(val title: String, val subtitle: String)

    /**
     * Created only inside this module, by buildSession, which first waits for r2 to be ready;
     * httpPort is null in pipe mode.
     */
    class R2Session internal constructor(
        val sessionId: String,
        val filePath: String,
        val projectId: String?,
        val isHttpMode: Boolean,
        val httpPort: Int?,
        internal val process: Process
    ) {
        val state = MutableStateFlow<State>(State.Idle)
        /**
         * Set false by closeSessionPipe before the process is stopped.
         */
        val isConnected = AtomicBoolean(true)
        /**
         * Volatile, so a write on one thread is seen by readers on others.
         */
        @Volatile var dirtyAfterSave = false
        val isFridaSession = filePath.startsWith("frida://")
        val projectInfo = ProjectInfo(File(filePath).name, filePath)
        /**
         * Held for a whole command, or for a whole collection of a cmd flow, so replies on one
         * pipe never interleave.
         */
        internal val lock = Mutex()
        /**
         * Wrapped once and shared by every command: a fresh buffer per command would lose bytes
         * already read ahead into the old one.
         */
        internal val output = process.inputStream.buffered()
    }

    internal val _sessions = MutableStateFlow<Map<String, R2Session>>(emptyMap())
    internal val _activeSessionId = MutableStateFlow<String?>(null)
    internal val _state = MutableStateFlow<State>(State.Idle)
    /** Bumped whenever the set of sessions or the active one changes. */
    internal val _sessionsVersion = AtomicInteger(0)

    val sessions: StateFlow<Map<String, R2Session>> = _sessions.asStateFlow()
    val activeSessionId: StateFlow<String?> = _activeSessionId.asStateFlow()
    val state: StateFlow<State> = _state.asStateFlow()
    /** Every command run through [execute] with its output, the last [SettingsManager.maxLogEntries]. */
    val logs = MutableStateFlow<List<LogEntry>>(emptyList())
    /**
     * Source of LogEntry ids, starting at 1 and rising by one with each logged command.
     */
    private val logId = AtomicLong()

    /** Project the next opened session belongs to. */
    var pendingProjectId: String? = null
    /** r2 flags of a saved project waiting to be restored. */
    var pendingRestoreFlags: String? = null
    /** Custom r2 command line waiting to start a session. */
    var pendingCustomCommand: String? = null

    /**
     * Looked up on every read; null when no id is active or the id is no longer in the map.
     */
    val activeSession: R2Session? get() = _activeSessionId.value?.let { _sessions.value[it] }

    val currentFilePath: String? get() = activeSession?.filePath

    fun isR2FridaSession() = activeSession?.isFridaSession == true

    /** Opens [filePath] in a new r2 and makes it the active session; gives its id. */
    suspend fun open(context: Context, filePath: String, flags: String = "", rawArgs: String = ""): Result<String> =
        withContext(Dispatchers.IO) { createSessionCoroutine(context, filePath, flags, rawArgs) }

    /** Reopens the active session's id on [filePath] with new flags, closing its old r2. */
    suspend fun replaceActiveSession(
        context: Context, filePath: String, flags: String = "", rawArgs: String = ""
    ): Result<Unit> {
        // Fails without switching threads when nothing is active; the session is captured now, so
        // a later switch does not change which one is replaced.
        val old = activeSession ?: return Result.failure(IllegalStateException("No active r2 session."))
        return withContext(Dispatchers.IO) { replaceActiveSessionCoroutine(old, context, filePath, flags, rawArgs) }
    }

    suspend fun execute(cmd: String): Result<String> {
        // Captured before the lock is taken, so the command goes to the session that was active at
        // call time.
        val session = activeSession ?: return noSession(cmd)
        return withContext(Dispatchers.IO) {
            // The session's own lock, not a global one, so commands to different sessions can run
            // at the same time.
            session.lock.withLock { executeCoroutine(session, cmd, session.sessionId) }
        }.also { r ->
            val entry = LogEntry(logId.incrementAndGet(), cmd, r.getOrElse { "Error: ${it.message}" })
            // Appends, then keeps only the newest maxLogEntries: with a limit of 3 and entries 1,
            // 2, 3 present, adding 4 leaves 2, 3, 4.
            logs.update { (it + entry).takeLast(SettingsManager.maxLogEntries) }
        }
    }

    /** [execute] for a JSON command: empty output fails. */
    suspend fun executeJson(cmd: String): Result<String> =
        execute(cmd).mapCatching { it.trim().ifEmpty { throw IOException("No JSON from '$cmd'") } }

    /** The output of [cmd] as it arrives, or null without a session. */
    fun cmd(cmd: String): Flow<String>? {
        // The session is fixed when cmd is called, but nothing is sent until the flow is
        // collected.
        val session = activeSession ?: return null
        return flow {
            // The lock is held until the reader hits end of stream, so a slow collector holds up
            // every other command to this session.
            session.lock.withLock {
                executeStreamCoroutine(session, cmd, session.sessionId) { input ->
                    val reader = InputStreamReader(input, Charsets.UTF_8)
                    val buf = CharArray(8192)
                    while (true) {
                        val n = reader.read(buf)
                        // A negative count is end of stream; otherwise each chunk of up to 8192
                        // chars is emitted as soon as it is read.
                        if (n < 0) break
                        emit(String(buf, 0, n))
                    }
                }.getOrThrow()
            }
        }.flowOn(Dispatchers.IO)
    }

    fun switchActiveSession(sessionId: String) {
        // An unknown id is ignored and leaves the active session as it was.
        val session = _sessions.value[sessionId] ?: return
        _activeSessionId.value = sessionId
        // Copies the new session's last state, so state shows it at once instead of the previous
        // session's.
        _state.value = session.state.value
        _sessionsVersion.incrementAndGet()
    }

    suspend fun closeSession(sessionId: String): Result<Unit> {
        // An id that is already gone counts as closed.
        val session = _sessions.value[sessionId] ?: return Result.success(Unit)
        return withContext(Dispatchers.IO) { closeSessionCoroutine(session, sessionId) }
    }

    /** Closes the active session. */
    suspend fun disconnect() {
        _activeSessionId.value?.let { closeSession(it) }
    }

    private fun noSession(cmd: String): Result<String> {
        val ex = IllegalStateException("No active r2 session.")
        // Also published on state, so observers see the refused command.
        _state.value = State.Failure(cmd, ex)
        return Result.failure(ex)
    }

    internal fun buildSession(
        context: Context,
        sessionId: String,
        filePath: String,
        flags: String,
        rawArgs: String,
        projectId: String? = null,
        httpPort: Int = generateSequence(SettingsManager.httpPort) { it + 1 }
            .first { p -> _sessions.value.values.none { it.httpPort == p } }
    ): R2Session {
        val http = SettingsManager.useHttpMode
        // flags is one option and its value, a path that may hold spaces.
        val args = (if (http) listOf("-q", "-c", "=h $httpPort") else listOf("-q0")) +
            (flags.split(' ', limit = 2) + rawArgs.split(' ')).filter { it.isNotBlank() } + filePath
        // Runs in the files dir with R2Runtime's environment; r2's stderr goes to the app's own
        // stderr, so only stdout carries replies.
        val process = ProcessBuilder(R2Runtime.command(context, args))
            .directory(context.filesDir)
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .apply { environment().putAll(R2Runtime.environment(context)) }
            .start()
        val session = R2Session(sessionId, filePath, projectId, http, if (http) httpPort else null, process)
        try {
            if (http) {
                // r2 serves once the port accepts connections, and only while it runs.
                while (runCatching { Socket("127.0.0.1", httpPort).close() }.isFailure || !process.isAlive) {
                    // Checked inside the loop so that a crashed r2 fails the open with its exit
                    // code; without this check the loop condition would stay true forever. Polls
                    // every 100 ms.
                    if (!process.isAlive) throw IOException("r2 exited with code ${process.exitValue()}")
                    Thread.sleep(100)
                }
            } else {
                // r2 writes one NUL once the file is open.
                NulTerminated(session.output).readBytes()
            }
        } catch (e: Exception) {
            // Any failure while waiting kills the process before rethrowing, so no half-started r2
            // is left running.
            process.destroy()
            throw e
        }
        return session
    }

    /**
     * Reads the reply to its end, closes the stream and decodes the bytes as UTF-8.
     */
    internal fun pipeCmd(session: R2Session, cmd: String): String =
        pipeCmdStream(session, cmd).use { it.readBytes() }.toString(Charsets.UTF_8)

    internal fun pipeCmdStream(session: R2Session, cmd: String): InputStream {
        if (session.isHttpMode) {
            // URLEncoder encodes a space as +, which a URL path does not read as a space: "pd 10"
            // becomes "pd+10" and then "pd%2010". A literal + in the command is already %2B, so
            // this replace leaves it alone.
            val q = URLEncoder.encode(cmd, "UTF-8").replace("+", "%20")
            val conn = URL("http://127.0.0.1:${session.httpPort}/cmd/$q").openConnection() as HttpURLConnection
            return conn.inputStream
        }
        // The newline ends the command for r2, and the flush makes sure it is sent before the
        // reply is read.
        session.process.outputStream.apply { write("$cmd\n".toByteArray()); flush() }
        // The reply must be read up to its NUL before the next command is sent, because leftover
        // bytes would be taken as the start of the next reply.
        return NulTerminated(session.output)
    }

    /**
     * Waits up to 100 ms for an exit and is true only if r2 is still alive after that.
     */
    internal fun pipeIsRunning(session: R2Session) = !session.process.waitFor(100, TimeUnit.MILLISECONDS)

    /** Ends the session's r2: asks it to quit, unless [force]d, then kills it. */
    internal fun closeSessionPipe(session: R2Session, force: Boolean) {
        // Marked first, so the session reads as disconnected while shutdown is in progress.
        session.isConnected.set(false)
        if (!force && !session.isHttpMode) {
            // Closing stdin after q! also gives r2 end of input; a failed write is ignored.
            runCatching { session.process.outputStream.apply { write("q!\n".toByteArray()); close() } }
            // Allows at most one second for r2 to exit; destroy below runs whether or not it has
            // exited.
            session.process.waitFor(1, TimeUnit.SECONDS)
        }
        session.process.destroy()
    }

    internal fun publishActiveStateFrom(sessionId: String) {
        // Only the active session's state reaches the top-level flow; other sessions update just
        // their own.
        if (_activeSessionId.value == sessionId) {
            _sessions.value[sessionId]?.let { _state.value = it.state.value }
        }
    }

    /** One command's r2pipe output: up to the NUL r2 ends it with. */
    private class NulTerminated(private val input: InputStream) : InputStream() {
        private var done = false

        /**
         * Only the one-byte read is overridden; InputStream's bulk reads call it, so they too stop
         * at the NUL.
         */
        override fun read(): Int {
            if (done) return -1
            val b = input.read()
            // End of stream before the NUL means r2 closed its output mid-reply, which is reported
            // as an error rather than as a short reply.
            if (b < 0) throw IOException("r2 closed the pipe")
            // The NUL itself is never returned, and nothing past it is read, so the next reply
            // stays in the shared buffer.
            if (b == 0) done = true
            return if (done) -1 else b
        }
    }
}
