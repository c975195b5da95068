/*
 * Opens true.elf, analyses it and shows the disassembly tab. It then checks that the first three
 * instructions r2 gives at its seek appear with their addresses and text. Next it long-presses the
 * first row to bring up the selection bar, and closes the bar again. Every wait idles the main
 * looper, and tearDown closes all r2 sessions.
 */
package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.r2
import top.melvodor.r2droid.installR2StandIn
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.openAndAnalyse
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

/** The disassembly tab as the project screen shows it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DisasmTabTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() {
        installR2StandIn(context)
    }

    @After
    fun tearDown() = runBlocking { while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect() }

    /**
     * Addresses are shown as eight zero-padded hex digits, so 0x4010 is 00004010.
     */
    private fun hex(a: Long) = "%08x".format(a)
    /**
     * Polls for up to 20 s for any node containing the text, idling the main looper before each
     * check.
     */
    private fun waitFor(text: String) = compose.waitUntil(20000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theProjectsDisassemblyTabShowsTheCursorAsR2GivesIt() {
        compose.openAndAnalyse("true.elf")
        compose.onNodeWithText("Disassembly").performScrollTo().performClick()
        // pdj gives r2's own disassembly of three ops from the seek as JSON; these are the
        // expected rows.
        val ops = JSONArray(r2("pdj 3 @ ${r2("s").trim()}"))
        // Each op's address and its disassembly text must both appear.
        for (i in 0 until 3) ops.getJSONObject(i).let { waitFor(hex(it.getLong("addr"))); waitFor(it.getString("disasm")) }

        // A long press selects the line, and the scaffold's selection bar shows until it is closed.
        // A chunk that lands during the press can move the row and cancel the press, so the press is repeated until it selects.
        compose.waitUntil(20000) {
            // The first node with the address is pressed again on each poll, until Exit selection
            // appears or 20 s run out.
            compose.onAllNodesWithText(hex(ops.getJSONObject(0).getLong("addr")), substring = true)[0].performTouchInput { longClick() }
            compose.onAllNodesWithContentDescription("Exit selection").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Exit selection").performClick()
        // Closing the selection also removes Copy selection, so the bar is gone.
        compose.onNodeWithContentDescription("Copy selection").assertDoesNotExist()
    }
}
