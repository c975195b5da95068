/*
 * Tests the hex tab against a 4096-byte file opened in R2PipeManager. The file holds 16 bytes of
 * text followed by 4080 letters cycling from a to z. showHexTab hosts HexViewer in MainActivity
 * with a Hilt view model, sends LoadHex once and keeps the cursor in composition state. The viewer
 * composes only after the data manager exists. Tests compare the drawn text with r2's own p8
 * output and with the manager's row cache. The last test builds HexViewModel directly over a
 * recording R2DataSource to see which commands it sends.
 */
package top.melvodor.r2droid.feature.hex

import top.melvodor.r2droid.installR2StandIn
import top.melvodor.r2droid.waitForText
import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.core.data.source.R2DataSource
import top.melvodor.r2droid.feature.hex.data.HexRepository
import top.melvodor.r2droid.feature.hex.ui.HexViewer
import top.melvodor.r2droid.ui.theme.AppTheme
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HexViewTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    // A first row of text, then lowercase letters: no byte reads as a keyboard key.
    private val bytes = "Hello, hex view!".toByteArray() + ByteArray(4080) { ('a' + it % 26).code.toByte() }
    /**
     * Assigned during composition inside showHexTab, so it is set only once the activity has
     * composed.
     */
    private lateinit var vm: HexViewModel

    @Before
    fun setUp() = runBlocking {
        val r2 = installR2StandIn(context)
        val file = File(context.filesDir, "data.bin").apply { writeBytes(bytes) }
        // The session opens without write access, which the write test relies on to get the reopen
        // prompt.
        R2PipeManager.open(context, file.path).getOrThrow()
        Unit
    }

    @After
    fun tearDown() = runBlocking { R2PipeManager.disconnect() }

    /** The hex tab as the project screen hosts it: loaded on show, the cursor kept outside. */
    private fun showHexTab() {
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            it.setContent {
                AppTheme {
                    vm = hiltViewModel()
                    var cursor by remember { mutableLongStateOf(0L) }
                    // Keyed on Unit, so the load is sent once when the content first composes,
                    // starting at cursor 0.
                    LaunchedEffect(Unit) { vm.onEvent(HexEvent.LoadHex(emptyList(), R2PipeManager.currentFilePath, cursor)) }
                    // The viewer stays out of the tree until LoadHex has produced a data manager.
                    val manager by vm.hexDataManagerState.collectAsState()
                    // The cursor callback writes the remembered state, so taps and keyboard input
                    // move the cursor the viewer receives.
                    if (manager != null) HexViewer(vm, cursor, remember { MutableStateFlow(0) }, { cursor = it }, {})
                }
            }
        }
    }

    /**
     * Reads n bytes from offset 0 as one lowercase hex string, so three bytes give six digits, as
     * in the 41656c checked below.
     */
    private fun r2Bytes(n: Int) = runBlocking { R2PipeManager.execute("p8 $n @ 0").getOrThrow().trim() }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun showsTheFirstBytesAndLoadsTheNextChunkOnScroll() {
        showHexTab()
        // 48 is byte 0, so its appearance means row 0 is drawn.
        compose.waitForText("48")
        compose.onNodeWithText("000000").assertExists()
        compose.onNodeWithText("H").assertExists()
        compose.onNodeWithText("!").assertExists()
        // The range spans the whole 4096-byte file.
        compose.onNodeWithText("Range: 0x0-0x1000").assertExists()

        // Row 200 (0xC80) lies in the fourth chunk, not read yet.
        val manager = vm.hexDataManager!!
        // Rows are 16 bytes, so row 200 starts at 200 × 16 = 0xC80. A null result means the row's
        // bytes are not cached yet.
        assertNull(manager.getRowData(200))
        // A tap on the scrollbar's track at 200/256 of its height scrolls there.
        compose.onNode(hasScrollToIndexAction()).performTouchInput { click(Offset(width - 4f, height * 0.785f)) }
        // The row's second half (0xC88) is drawn only from loaded bytes.
        compose.waitForText("000C88")
        // The cache must now hold the file's own 16 bytes, offsets 0xC80 through 0xC8F.
        assertArrayEquals(bytes.copyOfRange(0xC80, 0xC90), manager.getRowData(200))
    }

    // No size qualifier here: with one, a text field in a dialog never idles (robolectric#8460).
    @Test
    fun writesOnAReadOnlyFileAskToReopenThenWriteByKeyboardAndDialog() {
        showHexTab()
        compose.waitForText("48")
        // Showing the keyboard needs write access, so it first asks to reopen, and no F key is
        // shown until then.
        compose.onNodeWithContentDescription("Show or hide the hex keyboard").performClick()
        compose.waitForText("Reopen writable")
        compose.onNodeWithText("F").assertDoesNotExist()
        // OK reopens the file for writing, and the keyboard appears.
        compose.onNodeWithText("OK").performClick()
        compose.waitForText("F")
        // Keys, not the column header's digits.
        compose.onNode(hasText("4") and hasClickAction()).performClick()
        compose.onNode(hasText("1") and hasClickAction()).performClick()
        compose.waitForText("41")
        // Typing 4 then 1 wrote 0x41 into byte 0, and bytes 1 and 2 are unchanged.
        assertEquals("41656c", r2Bytes(3))

        // The keyboard moved the cursor to byte 1: a tap on it opens the menu.
        compose.onAllNodesWithText("65").onFirst().performClick()
        compose.onNodeWithText("Modify").performClick()
        compose.onNodeWithText("Write string").performClick()
        // Waits for the string dialog's text field.
        compose.waitUntil(20_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Prefilled with the string r2 reads there.
        compose.onNode(hasSetTextAction()).assert(hasText("ello, hex view!", substring = true)).performTextReplacement("XY")
        compose.onNodeWithText("OK").performClick()
        // XY is written from byte 1, so bytes 1 and 2 take its two characters, byte 0 keeps the
        // typed 41 and byte 3 is untouched.
        compose.waitUntil(20_000) { r2Bytes(4) == "4158596c" }
        compose.waitForText("58")
    }

    @Test
    fun bytesFrom0x80ShowAsDotsInTheAsciiColumn() {
        // Reopens the file writable and writes eight bytes at offset 16, the start of the second
        // row, before the tab is shown.
        runBlocking { R2PipeManager.execute("oo+"); R2PipeManager.execute("wx 31ed4989d15e4889 @ 16") }
        showHexTab()
        compose.waitForText("ED")
        // As xxd reads them: "1.I..^H.".
        compose.onAllNodesWithText(".").assertCountEquals(4)
        compose.onNodeWithText("^").assertExists()
    }

    @Test
    fun hexWithAnOddDigitCountIsNotWritten() {
        // Records every command the model sends and answers each with an empty success, so the
        // model carries on.
        val sent = mutableListOf<String>()
        val source = object : R2DataSource {
            override suspend fun executeCommand(cmd: String) = Result.success("").also { sent += cmd }
            override suspend fun executeJson(cmd: String) = executeCommand(cmd)
        }
        // Built without an activity or Hilt, directly over the recording source.
        val model = HexViewModel(HexRepository(source))
        // Three digits cannot form whole bytes, so nothing should be sent. Four digits give one wx
        // command at offset 16.
        model.onEvent(HexEvent.WriteHex(16, "123"))
        model.onEvent(HexEvent.WriteHex(16, "1234"))
        // Exactly one recorded command shows that the odd-length input produced none.
        assertEquals(listOf("wx 1234 @ 16"), sent)
    }
}
