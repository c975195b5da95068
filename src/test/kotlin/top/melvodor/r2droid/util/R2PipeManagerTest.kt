/*
 * Tests R2PipeManager, the shared object that opens r2 sessions, tracks the active one and runs
 * commands over a pipe or HTTP. setUp initialises SettingsManager, whose transport and port
 * settings are read when a session opens, and copies /bin/true into the files directory. tearDown
 * disconnects until the sessions map is empty. Results are checked through several callers:
 * execute, the flow from cmd, R2PipeDataSource and the shared state flow. All of them must agree
 * on the active session.
 */
package top.melvodor.r2droid.util

import top.melvodor.r2droid.installR2StandIn
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.core.data.source.R2PipeDataSource
import top.melvodor.r2droid.util.R2PipeManager.State

@RunWith(RobolectricTestRunner::class)
class R2PipeManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var elf: String

    @Before
    fun setUp() {
        SettingsManager.init(context)
        // Installed where a device install puts r2.
        val r2 = installR2StandIn(context)
        elf = File("/bin/true").copyTo(File(context.filesDir, "true.elf"), true).absolutePath
    }

    @After
    fun tearDown() = runBlocking {
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
    }

    /**
     * Binds port 0 to learn a free port and releases it when use closes the socket.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    @Test
    fun bothTransportsRunCommandsOnTheOpenedFile() = runBlocking {
        // Runs the same checks over the pipe, then over HTTP, with a fresh port each pass.
        for (http in listOf(false, true)) {
            SettingsManager.useHttpMode = http
            SettingsManager.httpPort = freePort()
            val id = R2PipeManager.open(context, elf).getOrThrow()
            val session = R2PipeManager.sessions.value.getValue(id)
            assertEquals(http, session.isHttpMode)
            // The data source is given no id and still reaches the active session.
            val ij = JSONObject(R2PipeDataSource().executeJson("ij").getOrThrow())
            assertEquals(elf, ij.getJSONObject("core").getString("file"))
            val pd = R2PipeManager.execute("pd 3 @ entry0").getOrThrow()
            // pd prints one line per instruction starting with its address, so three such lines
            // are expected.
            assertEquals(3, pd.lines().count { it.trim().startsWith("0x") })
            // state records the last command together with its exact output.
            assertEquals(State.Success("pd 3 @ entry0", pd), R2PipeManager.state.value)
            // Running a command marks the session as changed since its last save.
            assertTrue(session.dirtyAfterSave)
            // The terminal's streamed output is the same text.
            assertEquals(pd, R2PipeManager.cmd("pd 3 @ entry0")!!.toList().joinToString(""))
            R2PipeManager.disconnect()
        }
    }

    @Test
    fun replaceReusesTheIdAndHttpMovesToTheNextPort() = runBlocking {
        SettingsManager.useHttpMode = true
        val port = freePort()
        SettingsManager.httpPort = port
        val id = R2PipeManager.open(context, elf).getOrThrow()
        val old = R2PipeManager.activeSession!!
        // -w reopens the same file writable; the id stays and HTTP moves from port to port + 1.
        R2PipeManager.replaceActiveSession(context, elf, "-w").getOrThrow()
        val now = R2PipeManager.activeSession!!
        assertEquals(id, now.sessionId)
        assertEquals(port + 1, now.httpPort)
        assertFalse(old.isConnected.get())
        // core.iorw is true only if the new session opened the file writable.
        assertTrue(JSONObject(R2PipeManager.execute("ij").getOrThrow()).getJSONObject("core").getBoolean("iorw"))
    }

    @Test
    fun sessionsSwitchAndClose() = runBlocking {
        SettingsManager.useHttpMode = false
        val other = File("/bin/true").copyTo(File(context.filesDir, "other.elf"), true).absolutePath
        val first = R2PipeManager.open(context, elf).getOrThrow()
        val second = R2PipeManager.open(context, other).getOrThrow()
        assertNotEquals(first, second)
        // Opening a file makes its session the active one.
        assertEquals(other, R2PipeManager.currentFilePath)
        R2PipeManager.switchActiveSession(first)
        assertEquals(elf, R2PipeManager.currentFilePath)
        // The title is the file name without its directory.
        assertEquals("other.elf", R2PipeManager.sessions.value.getValue(second).projectInfo.title)
        // Closing the active session hands over to the one left.
        R2PipeManager.closeSession(first).getOrThrow()
        assertEquals(second, R2PipeManager.activeSessionId.value)
        assertTrue(R2PipeManager.execute("ij").isSuccess)
        R2PipeManager.disconnect()
        assertEquals(State.Idle, R2PipeManager.state.value)
        // With no session left, cmd returns null instead of a flow.
        assertNull(R2PipeManager.cmd("ij"))
        // A command with no session left fails and says so.
        assertTrue(R2PipeManager.execute("ij").isFailure)
        assertTrue(R2PipeManager.state.value is State.Failure)
    }

    @Test
    fun deadPipeMarksTheSessionDisconnected() = runBlocking {
        SettingsManager.useHttpMode = false
        R2PipeManager.open(context, elf).getOrThrow()
        val session = R2PipeManager.activeSession!!
        // q! ends r2 without the closing NUL.
        assertTrue(R2PipeManager.execute("q!").isFailure)
        // The failed read leaves the session marked as not connected.
        assertFalse(session.isConnected.get())
        val failed = R2PipeManager.execute("ij")
        assertEquals("R2Pipe session is not connected.", failed.exceptionOrNull()!!.message)
        assertEquals(State.Failure("ij", failed.exceptionOrNull()!!), R2PipeManager.state.value)
        // cmd still returns a flow for the dead session, but collecting it fails.
        assertTrue(R2PipeManager.cmd("ij")!!.runCatching { toList() }.isFailure)
    }

    @Test
    fun prootModeStartsR2ThroughProot() {
        SettingsManager.useProotMode = true
        try {
            val launch = R2Runtime.buildTerminalLaunch(context)
            assertEquals(R2Runtime.prootBinary(context).absolutePath, launch.executable)
            assertEquals(listOf("r2", "malloc://512"), launch.args.takeLast(2))
            assertTrue("HOME=${context.filesDir.absolutePath}" in launch.environment)
        } finally {
            // Restores the flag so later tests run without PRoot mode, even if an assertion fails.
            SettingsManager.useProotMode = false
        }
    }
}
