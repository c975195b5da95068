/*
 * Drives MainActivity end to end under Robolectric to check the project lifecycle: open and
 * analyse, save and restore a project script, several sessions side by side, stopping an analysis,
 * HTTP mode, jumps, and a dead r2 process. Each test acts through the UI, then reads
 * R2PipeManager's sessions, active id, current path or state to confirm the effect. R2PipeManager
 * is reached statically, so its sessions outlive a test. For that reason installR2StandIn runs
 * before every test and tearDown closes whatever is left. The until and waitFor helpers poll with
 * the main looper drained, because r2's replies are posted there.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.installR2StandIn
import top.melvodor.r2droid.openAndAnalyse
import top.melvodor.r2droid.pick
import top.melvodor.r2droid.r2
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.util.R2PipeManager

// No size qualifier where a dialog holds a text field: Compose never gets idle then (robolectric#8460).
@RunWith(RobolectricTestRunner::class)
class ProjectScreenTest {
    /**
     * Launches MainActivity before each test. compose.activity is that live instance, used for
     * filesDir, recreate and the back dispatcher.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() {
        val r2 = installR2StandIn(compose.activity)
    }

    @After
    fun tearDown() = runBlocking {
        // Loops until the map is empty, so a test that leaves two sessions open still hands the
        // next test none.
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
    }

    /** Waits for [condition], running what r2's replies posted to the main looper meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) {
        // The test thread never lets Robolectric's paused main looper run posted work on its own,
        // so without this idle a reply-driven condition could never turn true within the 20 second
        // limit.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * hasText without substring needs a node whose text equals the argument, so waitFor("a b")
     * does not match "a b.r2" or a longer row.
     */
    private fun waitFor(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }


    /**
     * Counts the entries of r2's aflj JSON array. getOrThrow turns a failed command into a test
     * failure instead of a count of zero.
     */
    private fun functions() = runBlocking { JSONArray(R2PipeManager.executeJson("aflj").getOrThrow()).length() }

    @Test
    fun openAnalyseSaveAndRestore() {
        compose.openAndAnalyse()
        compose.onNodeWithText("Overview").assertIsSelected()
        val file = R2PipeManager.currentFilePath!!
        assertTrue(file.endsWith("/binaries/a.elf"))
        val analysed = functions()
        // Needs at least one function, or the restore check later could pass with nothing saved.
        assertTrue(analysed > 0)

        compose.onNodeWithContentDescription("Save project").performClick()
        // The name keeps its space, so the script is expected at projects/a b.r2.
        compose.onNode(hasSetTextAction()).performTextReplacement("a b")
        compose.onNodeWithText("OK").performClick()
        val script = File(compose.activity.filesDir, "projects/a b.r2")
        // Saving finishes off the UI thread, so the file is polled for rather than checked at
        // once.
        until { script.exists() }
        // The script's first line names the binary as "# <path>", the same header the missing-file
        // test writes by hand.
        assertTrue(script.readLines().first() == "# $file")

        // Back, keep the session, and the saved project is listed on Home.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Keeping the session leaves exactly one alive, and Home offers to resume it.
        compose.onNodeWithText("Keep in background").performClick()
        waitFor("a b")
        assertEquals(1, R2PipeManager.sessions.value.size)
        compose.onNodeWithContentDescription("Resume session").assertExists()

        // Restoring opens a second session on the same file with the saved functions, unanalysed.
        compose.onNodeWithContentDescription("Open project").performClick()
        waitFor("Overview")
        until { R2PipeManager.sessions.value.size == 2 }
        assertEquals(file, R2PipeManager.currentFilePath)
        // Equal counts show the functions came from the script, since the comment above says the
        // restored session is not analysed.
        assertEquals(analysed, functions())
    }

    @Test
    fun restoringAProjectWhoseFileIsGoneShowsTheFailure() {
        File(compose.activity.filesDir, "projects").mkdirs()
        // A project whose header points at a path that does not exist.
        File(compose.activity.filesDir, "projects/gone.r2").writeText("# /nonexistent/gone.elf\n")
        // Recreating makes Home list the project written behind the UI's back; it shows as "gone",
        // the file name without .r2.
        compose.activity.recreate()
        waitFor("gone")
        compose.onNodeWithContentDescription("Open project").performClick()
        // The pending restore is spent (so coming back does not retry it) and no tab shows.
        until { R2PipeManager.pendingRestoreFlags == null }
        // Settles all pending work before checking the absence, so a tab that appears late still
        // fails the test.
        compose.waitForIdle()
        compose.onNodeWithText("Overview").assertDoesNotExist()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun twoSessionsSwitchAndClose() {
        compose.openAndAnalyse()
        val first = R2PipeManager.activeSessionId.value
        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.onNodeWithText("New session").performClick()
        compose.pick("b.elf")
        waitFor("Run analysis")
        // Cancelling the analysis prompt still opens b.elf, which adds a second session and makes
        // it current.
        compose.onNodeWithText("Cancel").performClick()
        waitFor("Overview")
        assertEquals(2, R2PipeManager.sessions.value.size)
        assertTrue(R2PipeManager.currentFilePath!!.endsWith("b.elf"))

        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.onNodeWithText("a.elf").performClick()
        // Picking a.elf's row in the drawer switches the active session back to the first one.
        until { R2PipeManager.activeSessionId.value == first }

        // Closing b.elf (the second row) leaves a.elf open and active.
        compose.onNodeWithContentDescription("Open menu").performClick()
        // Invokes the row's click action directly rather than injecting a touch at its position.
        compose.onAllNodesWithContentDescription("Close session")[1].performSemanticsAction(SemanticsActions.OnClick)
        until { R2PipeManager.sessions.value.keys == setOf(first) }
        assertEquals(first, R2PipeManager.activeSessionId.value)
    }

    @Test
    fun stopEndsALongAnalysisAndTheSessionGoesOn() {
        // The stand-in's aaa on the JDK's libjvm.so runs for minutes.
        compose.onNodeWithText("Open file").performClick()
        // The second argument supplies the file behind the picked name "big.so".
        compose.pick("big.so", System.getProperty("java.home") + "/lib/server/libjvm.so")
        waitFor("Run analysis")
        compose.onNodeWithText("Run analysis").performClick()
        // Waits until aaa is actually in flight, so Stop interrupts a running analysis rather than
        // an idle session.
        until { R2PipeManager.state.value == R2PipeManager.State.Executing("aaa") }
        compose.onAllNodesWithContentDescription("Stop")[0].performClick()
        waitFor("Overview")
        // The echo answering "on" shows the same r2 session still takes commands after the stop.
        assertEquals("on\n", r2("?e on"))
    }

    @Test
    fun twoHttpSessionsShowTheirOwnFiles() {
        SettingsManager.useHttpMode = true
        // Binds port 0 to get a free port, then closes the socket so the app can bind that port
        // itself.
        SettingsManager.httpPort = ServerSocket(0).use { it.localPort }
        compose.openAndAnalyse()
        val a = R2PipeManager.currentFilePath!!
        // The overview's file row; the drawer's rows hold each session's name beside its path.
        fun shows(path: String) = compose.onAllNodes(hasText(path) and !hasText(File(path).name)).fetchSemanticsNodes().isNotEmpty()
        until { shows(a) }
        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.onNodeWithText("New session").performClick()
        compose.pick("b.elf")
        waitFor("Run analysis")
        compose.onNodeWithText("Cancel").performClick()
        until { shows(a.replace("a.elf", "b.elf")) }
        // Once b.elf is current, no overview row may still show a.elf's path.
        assertFalse(shows(a))
    }

    @Test
    fun exitWithDiscardClosesTheSession() {
        compose.openAndAnalyse()
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Discarding closes the session: Home returns with no session left and no resume button.
        compose.onNodeWithText("Close and discard").performClick()
        waitFor("Open file")
        until { R2PipeManager.sessions.value.isEmpty() }
        compose.onNode(hasContentDescription("Resume session")).assertDoesNotExist()
    }

    @Test
    fun aJumpScrollsTheOpenDisassembly() {
        compose.openAndAnalyse()
        compose.onNodeWithText("Disassembly").performScrollTo().performClick()
        // Long.decode accepts the "0x…" form that s prints.
        val here = java.lang.Long.decode(r2("s").trim())
        // The row shows the address as eight zero-padded hex digits, e.g. 0x1040 gives "00001040".
        waitFor("%08x".format(here))
        // The function farthest from the cursor: its row shows only once the list scrolls there.
        val fns = JSONArray(r2("aflj"))
        // For example, with here = 0x1000 and functions at 0x1100 and 0x4000, maxBy on the
        // distance picks 0x4000.
        val far = (0 until fns.length()).map { fns.getJSONObject(it).getLong("offset") }.maxBy { Math.abs(it - here) }
        compose.onNodeWithContentDescription("Jump to address").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("0x%x".format(far))
        compose.onNodeWithText("OK").performClick()
        waitFor("%08x".format(far))
    }

    @Test
    fun aDeadR2ShowsTheDisconnectedBarAndRetryReconnects() {
        compose.openAndAnalyse()
        // Kills r2 and waits for the process to end, so the next command surely meets a dead pipe.
        R2PipeManager.activeSession!!.process.apply { destroy(); waitFor() }
        // Opening Sections sends a command, and its failure brings up the disconnected bar.
        compose.onNodeWithText("Sections").performClick()
        waitFor("Session disconnected")
        compose.onNodeWithText("Retry").performClick()
        waitFor("Session reconnected")
    }
}
