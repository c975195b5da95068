package top.melvodor.r2droid.feature.r2frida

import top.melvodor.r2droid.r2
import android.content.Context
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.r2frida.ui.FridaMemorySearchTab
import top.melvodor.r2droid.feature.r2frida.ui.FridaMonitorsTab
import top.melvodor.r2droid.feature.r2frida.ui.FridaScriptTab
import top.melvodor.r2droid.installR2StandIn
import top.melvodor.r2droid.util.R2PipeManager

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// No size qualifier: with one, a text field in a dialog never idles (robolectric#8460).
class FridaToolTabsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The application context: R2PipeManager, the view model and filesDir are all reached without
     * an activity.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var target: Process
    private lateinit var address: String
    /**
     * Created only after the session is open, in setUp.
     */
    private lateinit var vm: R2FridaViewModel

    /** A process holding an int it adds (through bump) each number read from stdin to and prints; r2frida attached to it. */
    @Before
    fun setUp() = runBlocking {
        // Settings are initialised before anything reads them.
        SettingsManager.init(context)
        installR2StandIn(context)
        // Puts io_frida.py into r2's plugin directory under filesDir, overwriting any copy from an
        // earlier run.
        File("stubs/r2frida/io_frida.py").copyTo(File(context.filesDir, ".local/share/radare2/plugins/io_frida.py"), true)
        val src = File(context.filesDir, "v.c").apply {
            // value starts at 324478056, and every number read is added through bump. All expected
            // values below are this start plus the numbers fed in.
            writeText("#include <stdio.h>\n#include <sys/prctl.h>\nvolatile int value = 324478056;\n__attribute__((noinline)) void bump(int d) { value += d; }\n" +
                "int main(void) { int d; prctl(0x59616d61, -1L); printf(\"%p\\n\", (void *)&value); fflush(stdout);\nwhile (scanf(\"%d\", &d) == 1) { bump(d); printf(\"%d\\n\", value); fflush(stdout); } return 0; }\n")
        }
        val exe = File(context.filesDir, "v").path
        // A compile failure stops the setup here instead of failing later on a missing executable.
        assertEquals(0, ProcessBuilder("cc", "-o", exe, src.path).inheritIO().start().waitFor())
        target = ProcessBuilder(exe).start()
        // The program prints &value with %p before reading anything. The tests wait for this text
        // as a search hit.
        address = target.inputStream.bufferedReader().readLine()
        // Attaches by the target's pid, so r2 reads and writes that live process's memory.
        R2PipeManager.open(context, "frida://attach/local/local/${target.pid()}").getOrThrow()
        vm = R2FridaViewModel(context)
    }

    @After
    fun tearDown() = runBlocking {
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
        target.destroy()
    }

    private val out by lazy { target.inputStream.bufferedReader() }
    /** Adds [n] to the value in the target: gives what it holds then. */
    private fun add(n: Int): String {
        // The newline ends the number for scanf, and the flush sends it at once.
        target.outputStream.write("$n\n".toByteArray()); target.outputStream.flush()
        // Blocks until the target prints the sum, so each call is a full round trip.
        return out.readLine()
    }
    /**
     * Returns the scenario so a test can close one tab's activity before showing another.
     */
    private fun show(content: @Composable () -> Unit) = ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent(content = content) }!!
    /**
     * idleFor advances the looper's clock by 50 ms per poll, so delayed posts run as well as
     * immediate ones.
     */
    private fun until(done: () -> Boolean) = compose.waitUntil(20000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }
    /** Lets [ms] pass for the main looper's delayed work too. */
    private fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Wall-clock time passes too, giving work outside the looper, such as the target and r2,
        // real time to act.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
    }
    private fun waitFor(text: String) = until { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun searchRefineWriteAndFreeze() {
        show { FridaMemorySearchTab(vm) }
        compose.onNodeWithText("Value or expression").performTextInput("324478056")
        compose.onNodeWithText("New search").performClick()
        // The start value has a single hit, the address the program printed.
        waitFor(address)
        assertEquals(1, vm.tools.results.size)

        // 324478056 + 5 = 324478061.
        assertEquals("324478061", add(5))
        compose.onNodeWithText("Refine").performClick()
        compose.onNodeWithText("Decreased").performClick()
        // The value rose, so refining with Decreased removes the only result.
        until { vm.tools.results.isEmpty() }
        // A new search for the new value, then it grows once more.
        compose.onNodeWithText("Value or expression").performTextReplacement("324478061")
        compose.onNodeWithText("New search").performClick()
        waitFor(address)
        add(1)
        compose.onNodeWithText("Increased").performClick()
        // 324478061 + 1 = 324478062. Increased keeps the hit, and its row shows the new value.
        waitFor("324478062")

        compose.onNodeWithContentDescription("Write").performClick()
        // The write field is prefilled with the current value, which identifies it.
        compose.onNode(hasSetTextAction() and hasText("324478062")).performTextReplacement("77")
        compose.onNodeWithText("Save").performClick()
        until { vm.tools.results.single().value == "77" }
        // Adding 0 reads the target's value without changing it.
        assertEquals("77", add(0))

        // Frozen: the value is written back after the target changes it; unfrozen it stays changed.
        compose.onNodeWithContentDescription("Freeze").performClick()
        // The target first reports 77 + 10 = 87. Within the 500 ms that follow, the freeze writes
        // 77 back.
        assertEquals("87", add(10))
        pass(500)
        assertEquals("77", add(0))
        compose.onNodeWithContentDescription("Unfreeze").performClick()
        pass(300)
        // Once unfrozen, 87 is kept, and the later read shows nothing restored it.
        assertEquals("87", add(10))
        pass(300)
        assertEquals("87", add(0))
    }

    @Test
    fun monitorTracesCallsAndScriptRunsAndSaves() {
        // The scenario is kept so this activity can be closed before the script tab is shown.
        val monitors = show { FridaMonitorsTab(vm) }
        compose.onNodeWithText("Address or symbol to trace").performTextInput("bump")
        compose.onNodeWithContentDescription("Add").performClick()
        compose.onNodeWithContentDescription("Start").performClick()
        // Waits until r2's :dt trace list names bump, so the call below is traced.
        until { r2(":dt").contains("bump") }
        // The call shows on the card with its argument; once stopped, calls run untraced.
        assertEquals("324478059", add(3))
        // The traced call's argument 3 shows in the card's JSON as "0x3".
        waitFor("\"values\":[\"0x3\"")
        compose.onNodeWithContentDescription("Stop").performClick()
        until { r2(":dt").isEmpty() }
        // 324478059 + 1 = 324478060, after tracing stopped.
        assertEquals("324478060", add(1))
        compose.onNodeWithContentDescription("Start").assertExists()
        // A symbol that does not resolve: its error shows and its monitor stays stopped.
        compose.onNodeWithText("Address or symbol to trace").performTextInput("no_such_fn")
        compose.onNodeWithContentDescription("Add").performClick()
        // The new monitor's Start is the second one.
        compose.onAllNodesWithContentDescription("Start")[1].performClick()
        waitFor("Cannot resolve no_such_fn")
        // Two Start buttons remain, so neither monitor is running.
        compose.onAllNodesWithContentDescription("Start").assertCountEquals(2)

        monitors.close()
        show { FridaScriptTab(vm) }
        compose.onNode(hasSetTextAction()).performTextInput("console.log(\"hello from a script\");")
        compose.onNodeWithContentDescription("Run").performClick()
        // The editor holds the text too: wait for the run's output itself.
        until { vm.tools.output.startsWith("hello from a script") }

        // Saved under the files dir's scripts; undo and redo step through the edits.
        compose.onNodeWithContentDescription("Save").performClick()
        // The save dialog proposes script.js. That name picks the field, which is then renamed.
        compose.onNode(hasSetTextAction() and hasText("script.js")).performTextReplacement("hello.js")
        compose.onNodeWithText("Save").performClick()
        assertTrue(File(context.filesDir, "scripts/hello.js").readText().startsWith("console.log"))
        compose.onNodeWithContentDescription("Undo").performClick()
        // Undo steps back to the empty editor, and redo restores the typed script.
        assertEquals("", vm.tools.tab.text)
        compose.onNodeWithContentDescription("Redo").performClick()
        assertTrue(vm.tools.tab.text.startsWith("console.log"))

        // New and Open each add a tab and select it.
        compose.onNodeWithContentDescription("New").performClick()
        // New adds a tab named script2.js and selects it.
        compose.onNodeWithText("script2.js").assertIsSelected()
        compose.onNodeWithContentDescription("Open").performClick()
        // The last hello.js node is the entry in the Open list. Afterwards the second tab with
        // that title is the newly opened one.
        compose.onAllNodesWithText("hello.js").onLast().performClick()
        compose.onAllNodesWithText("hello.js")[1].assertIsSelected()
        assertTrue(vm.tools.tab.text.startsWith("console.log"))
    }
}
