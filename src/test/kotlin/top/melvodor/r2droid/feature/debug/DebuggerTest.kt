/*
 * Drives the debug toolbar of the disassembly tab on MainActivity and checks it against r2 itself,
 * queried through r2. openDisassembly opens and analyses true.elf, switches to Disassembly and
 * waits for the cursor's address, so each test starts at r2's seek. One test takes two ESIL steps
 * and checks that r2's seek, the registers panel and the PC register all reach the third
 * instruction. The other picks the native backend and expects a toast and no session. Every wait
 * pumps the main looper, and tearDown closes all r2 sessions.
 */
package top.melvodor.r2droid.feature.debug

import top.melvodor.r2droid.r2
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import top.melvodor.r2droid.R
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.openAndAnalyse
import top.melvodor.r2droid.installR2StandIn
import top.melvodor.r2droid.util.R2PipeManager

/** The debug toolbar of the disassembly tab: ESIL steps move the registers and the cursor; native debugging is refused. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DebuggerTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        installR2StandIn(context)
    }

    @After
    fun tearDown() = runBlocking { while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect() }

    /**
     * Each poll idles the main looper first, so coroutines posted there run between checks; the
     * wait gives up after 20 s.
     */
    private fun waitUntil(check: () -> Boolean) = compose.waitUntil(20000) { shadowOf(Looper.getMainLooper()).idle(); check() }
    /**
     * Text is matched as a substring, so an address can sit inside a longer line.
     */
    private fun waitFor(text: String) = waitUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun shown(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waiting first lets a button that is shown late, such as those after Start Debug, be clicked.
     * The idle after lets the click's effects run before the next step.
     */
    private fun click(description: String) {
        waitUntil { shown(description) }
        compose.onNodeWithContentDescription(description).performClick()
        compose.waitForIdle()
    }

    private fun openDisassembly() {
        compose.openAndAnalyse("true.elf")
        compose.onNodeWithText("Disassembly").performScrollTo().performClick()
        // r2's seek comes back as 0x-prefixed hex. It is parsed and printed as eight zero-padded
        // hex digits, as the tab shows addresses; for example, 0x4010 becomes 00004010.
        waitFor("%08x".format(r2("s").trim().removePrefix("0x").toLong(16)))
    }

    @Test
    fun esilStepsMoveTheProgramCounterAndTheCursor() {
        openDisassembly()
        val start = r2("s").trim().removePrefix("0x").toLong(16)
        // The first three instructions from the cursor are fetched so that, after two steps, the
        // third op's address is where the program counter should be.
        val ops = JSONArray(r2("pdj 3 @ $start"))
        click("Start Debug")
        click("Step Into")
        click("Step Into")
        val pc = ops.getJSONObject(2).getLong("addr")
        // The cursor (r2's seek) follows the program counter.
        waitUntil { r2("s").trim() == "0x%x".format(pc) }
        click("Show Registers")
        waitFor(context.getString(R.string.debug_registers))
        // The registers panel shows the PC as 0x with eight hex digits.
        waitFor("0x%08x".format(pc))
        assertEquals(pc, r2("ar PC").trim().removePrefix("0x").toLong(16))
        click("Close Debug")
        waitUntil { shown("Start Debug") }
    }

    @Test
    fun theNativeBackendsRefusalShowsAsAToast() {
        openDisassembly()
        click("Debug Settings")
        compose.onNodeWithText(context.getString(R.string.debug_backend_native)).performClick()
        compose.waitForIdle()
        click("Start Debug")
        // ShadowToast records the latest toast, so the wait passes once the refusal text has been
        // shown.
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.debug_native_failed) }
        // No session started: the toolbar still offers to start one.
        assert(shown("Start Debug"))
    }
}
