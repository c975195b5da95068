/*
 * Exercises the project's tools through MainActivity: the jump dialog and its history, the
 * swipe-up command sheet with its log selection, log trimming, the VA/PA converter, and the
 * bitwise and crypto helpers. Expected answers come from r2 itself through the local r2 helper,
 * which runs a command via R2PipeManager.execute and trims the reply. Sessions and logs both live
 * in R2PipeManager across tests, so tearDown closes every session and empties the log list.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.installR2StandIn
import top.melvodor.r2droid.openAndAnalyse
import android.content.ClipboardManager
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.util.R2PipeManager

// No size qualifier: dialogs and the sheet hold text fields (see ProjectScreenTest).
@RunWith(RobolectricTestRunner::class)
class ProjectToolsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() {
        // Runs before every test, ahead of any test opening a file.
        installR2StandIn(compose.activity)
    }

    @After
    fun tearDown() = runBlocking {
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
        // The log list persists in R2PipeManager, so it is reset here or the next test would see
        // these entries.
        R2PipeManager.logs.value = emptyList()
    }

    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Substring matching lets "> cmd" find a log row whose text also holds the command's output.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Trimming drops r2's trailing newline, so seek and JSON replies compare directly.
     */
    private fun r2(cmd: String) = runBlocking { R2PipeManager.execute(cmd).getOrThrow().trim() }

    /**
     * Turns a JSON array reply into a list of its objects.
     */
    private fun objects(json: String) = JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun jumpToASymbolSeeksThereAndOpensTheDefaultTarget() {
        compose.openAndAnalyse()
        // Destructuring needs at least two symbols. Dropping zero addresses and duplicates
        // guarantees the two jumps land at different places.
        val (sym, other) = objects(r2("isj")).filter { it.getLong("vaddr") > 0 }.distinctBy { it.getLong("vaddr") }
        // Reads the current seek. Long.decode parses the "0x…" output.
        val seek = { java.lang.Long.decode(r2("s")) }
        compose.onNodeWithContentDescription("Jump to address").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("no.such.flag")
        compose.onNodeWithText("OK").performClick()
        // An unknown flag leaves the dialog open with an error, so the same text field is reused
        // next.
        until { shown("Invalid number") }

        compose.onNode(hasSetTextAction()).performTextReplacement(sym.getString("flagname"))
        compose.onNodeWithText("OK").performClick()
        // The dialog's label disappearing shows the valid jump closed it.
        until { !shown("Value or expression") }
        until { seek() == sym.getLong("vaddr") }
        // After a jump, the Disassembly tab is the one selected.
        compose.onNodeWithText("Disassembly").assertIsSelected()

        // The jump history takes the project back to an address jumped to before.
        compose.onNodeWithContentDescription("Jump to address").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(other.getString("flagname"))
        compose.onNodeWithText("OK").performClick()
        until { seek() == other.getLong("vaddr") }
        compose.onNodeWithContentDescription("Jump to address").performClick()
        compose.onNodeWithText("Jump history").performClick()
        // Restricting the match to the dialog skips the same hex text shown elsewhere on screen,
        // e.g. in the disassembly.
        compose.onNode(hasText("0x%x".format(sym.getLong("vaddr"))) and hasAnyAncestor(isDialog())).performClick()
        // Picking a history entry both seeks and closes the dialog.
        until { seek() == sym.getLong("vaddr") && !shown("Jump history") }
    }

    @Test
    fun sheetWritesReloadTheTabAndTheLogCopiesARange() {
        compose.openAndAnalyse()
        // The File tab's semantics id is read anew each time; a new id means the tab was rebuilt.
        val tabId = { compose.onNodeWithText("File").fetchSemanticsNode().id }
        val before = tabId()
        // Drags 300 px upward from the handle's centre in 40 steps to open the sheet.
        compose.onNodeWithContentDescription("Swipe up for the command sheet").performTouchInput { swipe(center, center - Offset(0f, 300f), 40) }
        until { shown("Run command") }
        // Clearing first means the log holds only the three commands run below.
        compose.onNodeWithContentDescription("Clear logs").performClick()
        fun run(cmd: String) {
            compose.onNode(hasSetTextAction()).performTextReplacement(cmd)
            compose.onNodeWithText("Run command").performClick()
            // Waits for both the manager's newest entry and its row on screen before the next
            // command.
            until { R2PipeManager.logs.value.lastOrNull()?.command == cmd && shown("> $cmd") }
        }
        run("e io.cache=true")
        // A config change alone does not reload the tab.
        assertEquals(before, tabId())
        // With io.cache on, the write goes to r2's cache, and the write reloads the tab.
        run("wx 4142 @ entry0")
        run("p8 2 @ entry0")
        // p8 prints the two written bytes as hex, so "4142" confirms wx took effect.
        until { shown("4142") }
        assertNotEquals(before, tabId())

        // Newest first: a long press anchors the oldest, "extend" and a tap take the range up to the newest.
        compose.onNodeWithText("> e io.cache=true").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Extend selection").performClick()
        compose.onNodeWithText("> p8 2 @ entry0").performClick()
        // Tapping the wx entry inside the range takes it back out, which is why the copied text
        // lacks it.
        compose.onNodeWithText("> wx 4142 @ entry0").performClick()
        compose.onNodeWithContentDescription("Copy selection").performClick()
        val clip = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // Only the e and p8 entries remain, oldest first. The config command adds no output line
        // of its own.
        assertEquals("> e io.cache=true\n\n> p8 2 @ entry0\n4142\n", clip)
    }

    @Test
    fun logKeepsCommandsAndTrimsToTheSetting() = runBlocking {
        // Any existing file does for an r2 session here. No UI is involved, so the manager is
        // called directly.
        R2PipeManager.open(compose.activity, File("/bin/true").absolutePath).getOrThrow()
        // With a limit of 2, the three commands below leave only the last two entries, "?v 2" and
        // "?v 3".
        SettingsManager.maxLogEntries = 2
        listOf("?v 1", "?v 2", "?v 3").forEach { R2PipeManager.execute(it) }
        assertEquals(listOf("?v 2" to "0x2\n", "?v 3" to "0x3\n"), R2PipeManager.logs.value.map { it.command to it.output })
    }

    @Test
    fun vaPaToolGivesR2sAnswers() {
        compose.openAndAnalyse()
        // Picks a section whose virtual and physical addresses differ and are nonzero, so a
        // converter that returned its input unchanged would fail.
        val sec = objects(r2("iSj")).first { it.getLong("vaddr") != it.getLong("paddr") && it.getLong("paddr") > 0 }
        val va = "0x" + sec.getLong("vaddr").toString(16)
        val pa = "0x" + sec.getLong("paddr").toString(16)
        compose.onNodeWithContentDescription("Tools").performClick()
        compose.onNodeWithText("VA / PA").performClick()
        // The two fields are re-queried on every use, since the nodes can be replaced as the tool
        // recomposes.
        val vaField = { compose.onAllNodes(hasSetTextAction())[0] }
        val paField = { compose.onAllNodes(hasSetTextAction())[1] }
        vaField().performTextReplacement(va)
        compose.onNodeWithText("VA→PA").performClick()
        // The field's text shows up in its semantics config string. Addresses use lowercase hex
        // without padding, as toString(16) gives.
        until { paField().fetchSemanticsNode().config.toString().contains(pa) }
        // Clearing the VA field makes the next check see r2's answer, not the text typed earlier.
        vaField().performTextReplacement("")
        compose.onNodeWithText("PA→VA").performClick()
        until { vaField().fetchSemanticsNode().config.toString().contains(va) }
    }

    @Test
    fun bitwiseAndCryptoResults() {
        // 0xc is 12 and 12 and 10 gives 8, shown as hex and then decimal.
        assertEquals("0x8 (8)", bitwise("0xc", "10", Long::and))
        // All 64 bits set parse to -1 as a Long, and or with 1 keeps it -1.
        assertEquals("0xffffffffffffffff (-1)", bitwise("0xFFFFFFFFFFFFFFFF", "1", Long::or))
        // Spaces around the input are accepted: 5 xor 3 gives 6.
        assertEquals("0x6 (6)", bitwise(" 5 ", "0x3", Long::xor))
        // Empty input gives "error" rather than zero.
        assertEquals("error", bitwise("", "1", Long::xor))

        assertEquals("aGk/", crypto("hi?", "B64"))
        assertEquals("hi?", crypto("aGk/", "B64-DEC"))
        // A lone "a" is not valid base64, so decoding reports "error".
        assertEquals("error", crypto("a", "B64-DEC"))
        // The space becomes "+" and & and / are percent-escaped, and URL-DEC reverses this
        // exactly.
        assertEquals("a+b%26c%2F", crypto("a b&c/", "URL"))
        assertEquals("a b&c/", crypto("a+b%26c%2F", "URL-DEC"))
        assertEquals("", crypto("", "B64"))
        // HASH returns one line per digest: MD5 at index 0, SHA-1 at 1, SHA-256 at 2.
        val hash = crypto("", "HASH").lines()
        assertEquals("MD5: d41d8cd98f00b204e9800998ecf8427e", hash[0])
        assertEquals("SHA-256: e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", hash[2])
        assertEquals("SHA-1: a9993e364706816aba3e25717850c26c9cd0d89d", crypto("abc", "HASH").lines()[1])
    }
}
