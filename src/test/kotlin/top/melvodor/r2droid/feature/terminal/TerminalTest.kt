/*
 * Covers the r2 console and the terminal screens. The console test shows a command failing with no
 * session. After opening a copy of /bin/true, it checks suggestions, evaluation and CLEAR. The
 * terminal tests either type through the TerminalView's input connection or pass a startup command
 * in the intent, then poll the session transcript for an output line. Each test calls
 * installR2StandIn first and closes every session afterwards.
 */
package top.melvodor.r2droid.feature.terminal

import top.melvodor.r2droid.installR2StandIn
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.termux.view.TerminalView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import top.melvodor.r2droid.R
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.activity.TerminalActivity
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TerminalTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The application context, used for file locations and the intent, apart from any activity.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun installR2() {
        // The returned value is not used; only the install matters.
        val r2 = installR2StandIn(context)
    }

    @After
    fun closeSessions() = runBlocking {
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
    }

    /** The terminal's lines once one of them is [line] (or after 20 s). */
    private fun waitForLine(view: TerminalView, line: String): List<String> {
        val end = System.currentTimeMillis() + 20_000
        // Runs the main looper between checks so terminal output posted there is applied, and
        // stops on a match or after 20 s.
        while (!view.mTermSession!!.transcriptText.lines().contains(line) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Returns the lines even on timeout, so the caller's contains check is what fails.
        return view.mTermSession!!.transcriptText.lines()
    }

    /**
     * Depth-first search of the view tree for the first TerminalView, or null if there is none.
     */
    private fun View.terminalView(): TerminalView? = this as? TerminalView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).terminalView() } }

    @Test
    fun consoleRunsCommandsSuggestsShowsErrorsAndClears() {
        rule.onNodeWithText("Features").performClick()
        rule.onNodeWithText("r2 console").performClick()
        val input = rule.onNode(hasSetTextAction())
        val send = rule.onNodeWithContentDescription("Execute")
        input.performTextInput("?v 0x10+0x20")
        send.performClick()
        // Sent before any session is open, so the console reports the missing connection.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Error: No connection")).fetchSemanticsNodes().isNotEmpty() }

        val elf = File("/bin/true").copyTo(File(context.filesDir, "true.elf"), true).absolutePath
        runBlocking { R2PipeManager.open(context, elf).getOrThrow() }
        // Suggestions come from r2's help for what is typed (`af?`); a pick fills the input.
        input.performTextInput("af")
        // The $ control asks for suggestions on the typed af; picking the list-functions entry
        // must leave afl in the input.
        rule.onNodeWithText("$").performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("list functions", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("list functions", substring = true).performClick()
        input.assertTextEquals("afl")

        input.performTextReplacement("?v 0x10+0x20")
        send.performClick()
        // ?v 0x10+0x20 prints 0x30.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("0x30", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        input.performTextInput("CLEAR")
        send.performClick()
        // CLEAR removes the 0x30 output, and the earlier error line must be gone too.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("0x30", substring = true)).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Error: No connection").assertDoesNotExist()
    }

    @Test
    fun terminalShowsTheOutputOfATypedCommand() {
        rule.onNodeWithText("Features").performClick()
        rule.onNodeWithText("Terminal").performClick()
        rule.waitForIdle()
        val view = rule.activity.window.decorView.terminalView()!!
        // Text reaches the terminal through the same InputConnection a keyboard uses.
        val input = view.onCreateInputConnection(EditorInfo())
        input.commitText("?e typedxx", 1)
        // DEL erases the last x, leaving ?e typedx.
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        // CTRL applies to the next key only: CTRL-h erases the x, the h after it is typed.
        rule.onNodeWithText("CTRL").performClick()
        input.commitText("h", 1)
        input.commitText("h", 1)
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // ?e echoes typedh, so the line appears only if both erases and the typed h arrived in
        // order.
        assertTrue(waitForLine(view, "typedh").contains("typedh"))
    }

    @Test
    fun terminalActivityRunsItsStartupCommand() {
        // TerminalActivity reads startup_command from the intent; ?v 40+2 prints 42 in hex, 0x2a.
        val intent = Intent(context, TerminalActivity::class.java).putExtra("startup_command", "?v 40+2")
        val controller = Robolectric.buildActivity(TerminalActivity::class.java, intent).setup().visible()
        val view = controller.get().findViewById<TerminalView>(R.id.terminal_view)!!
        assertTrue(waitForLine(view, "0x2a").contains("0x2a"))
        // Destroys the activity before tearDown closes the sessions.
        controller.destroy()
    }
}
