/*
 * Drives the disassembly tab under Robolectric against a live r2 session. setUp compiles a small C
 * program with the host's cc, opens it through R2PipeManager and runs analysis. show() then hosts
 * DisasmSelectionBar and DisassemblyViewer in MainActivity around a DisasmViewModel taken from the
 * activity's Hilt factory. Tests act through view-model events or by clicking text in the Compose
 * tree, and check results by asking r2 directly through r2(). The cursor state lives in the test
 * so the viewer's navigation callback can be observed. show() must run before vm is touched, and
 * tearDown closes every session left open.
 */
package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.r2
import top.melvodor.r2droid.installR2StandIn
import android.content.ClipboardManager
import android.os.Looper
import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.core.data.model.Section
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.disasm.ui.DisassemblyViewer
import top.melvodor.r2droid.feature.project.DisasmSelectionBar
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

/**
 * Every test shares a 360 by 640 dp xhdpi screen unless the method sets its own qualifiers. Native
 * graphics mode gives Compose real layout and drawing, so scrolling and size-driven loading behave
 * as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DisasmTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Read inside the composition, so a write from the viewer's callback recomposes the viewer at
     * the new address. The xrefs test polls this value to see that a jump happened.
     */
    private val cursor = mutableLongStateOf(0L)
    /**
     * Assigned only inside show(), so a test that touches vm before calling show() fails with
     * UninitializedPropertyAccessException.
     */
    private lateinit var vm: DisasmViewModel

    @Before
    fun setUp() = runBlocking {
        SettingsManager.init(context)
        installR2StandIn(context)
        // add() has stack variables at -O0 and main calls it.
        val src = File(context.filesDir, "t.c").apply { writeText("int add(int a, int b) { int s = a + b; return s * 2; }\nint main(int c, char **v) { return add(c, 3) - 8; }\n") }
        val elf = File(context.filesDir, "t.elf").absolutePath
        // A non-zero exit from cc fails the test here, before r2 is handed a missing file.
        // inheritIO sends the compiler's messages to the test log.
        assertEquals(0, ProcessBuilder("cc", "-O0", "-o", elf, src.path).inheritIO().start().waitFor())
        R2PipeManager.open(context, elf).getOrThrow()
        // Analysis gives add and main function entries, which addr() and the function-scoped
        // queries afij, axtj and afvj depend on.
        R2PipeManager.execute("aa")
        Unit
    }

    @After
    fun tearDown() = runBlocking { while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect() }

    /**
     * Returns the start address from the first entry of r2's afij array for that name. If r2
     * reports no function there, getJSONObject(0) throws and the test fails.
     */
    private fun addr(name: String) = JSONArray(r2("afij @ $name")).getJSONObject(0).getLong("addr")
    /**
     * Matches the viewer's address column: lowercase and zero-padded to at least eight digits, so
     * 0x1139 becomes 00001139. Longer addresses keep all their digits.
     */
    private fun hex(a: Long) = "%08x".format(a)
    /**
     * Idles the main looper on every poll, so work posted there by r2 replies and coroutines gets
     * to run. The substring match finds a comment inside a longer line. Gives up after 20 s.
     */
    private fun waitFor(text: String) = compose.waitUntil(20000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Clicks a line's address to open its menu, then clicks each label of path in order, for
     * example Modify then Edit comment. Each label must match exactly one node, or the click
     * throws.
     */
    private fun menu(at: Long, vararg path: String) {
        compose.onNodeWithText(hex(at)).performClick()
        path.forEach { compose.onNodeWithText(it).performClick() }
    }

    /** The disassembly tab's view model from the app's component, its viewer shown at [at]. */
    private fun show(at: Long) {
        // Set before launch so that the viewer's first composition starts at the address under
        // test.
        cursor.longValue = at
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            vm = ViewModelProvider(it, HiltViewModelFactory(it, it.defaultViewModelProviderFactory))[DisasmViewModel::class.java]
            // The load gets r2's section list (iSj), the open file's path and the start address.
            // It is sent before setContent.
            vm.onEvent(DisasmEvent.LoadDisassembly(Section.listFromJson(r2("iSj")), R2PipeManager.currentFilePath, at))
            it.setContent { Column { DisasmSelectionBar(vm); DisassemblyViewer(vm, cursor.longValue, MutableStateFlow(0)) { a -> cursor.longValue = a } } }
        }
        // Returns only once the starting line is drawn, so callers can click its address at once.
        waitFor(hex(at))
    }

    @Test
    fun scrollingPastTheEndLoadsMore() {
        // Copies the host's /bin/true into app storage and opens it as a further session, giving a
        // binary long enough to need more than one load. The tearDown loop closes it.
        runBlocking { R2PipeManager.open(context, File("/bin/true").copyTo(File(context.filesDir, "true.elf"), true).path).getOrThrow() }
        // The viewer starts at the entry point, which is the vaddr of the first iej entry.
        show(JSONArray(r2("iej")).getJSONObject(0).getLong("vaddr"))
        // Counts the instructions loaded for the first screen. Scrolling to the last of them
        // should make the manager fetch more.
        val loaded = vm.disasmDataManager!!.snapshot.size
        compose.onNode(hasScrollAction()).performScrollToIndex(loaded - 1)
        // Calling waitForIdle inside the condition lets the load started by the scroll finish
        // between checks.
        compose.waitUntil(10000) { compose.waitForIdle(); vm.disasmDataManager!!.snapshot.size > loaded }
        // Still one contiguous run of instructions.
        assertTrue(vm.disasmDataManager!!.snapshot.zipWithNext().all { (a, b) -> a.addr + a.size == b.addr })
    }

    @Test
    fun commentAndHexPatchShowOnTheirLine() {
        val main = addr("main")
        show(main)
        // Read-only: a modify asks to reopen first, and cancelling opens no editor.
        menu(main, "Modify", "Edit comment")
        waitFor("Open for writing")
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Edit comment").assertDoesNotExist()

        // Reopens the file read-write directly in r2, so the events below write without being
        // asked first.
        r2("oo+")
        vm.onEvent(DisasmEvent.WriteComment(main, "sum twice"))
        waitFor("; sum twice")
        // Takes the size of main's first instruction, so the patch covers exactly that
        // instruction: a 1-byte instruction gets 90, a 3-byte one 909090.
        val size = JSONArray(r2("pdj 1 @ $main")).getJSONObject(0).getInt("size")
        vm.onEvent(DisasmEvent.WriteHex(main, "90".repeat(size)))
        waitFor("nop")
        // Reads the bytes back with p8, so the check is on r2's own data and not only on the drawn
        // text.
        assertEquals("90".repeat(size), r2("p8 $size @ $main").trim())

        // Text that is not hex pairs is refused: nothing is written.
        val next = r2("p8 2 @ ${main + size}").trim()
        // 9g contains a digit that is not hex.
        vm.onEvent(DisasmEvent.WriteHex(main + size, "9g"))
        // Selects the instruction after the patch and fills it with zz, which is also not hex.
        vm.onEvent(DisasmEvent.SelectTo(main + size))
        vm.onEvent(DisasmEvent.FillSelection("zz"))
        // Lets any write started by the events finish before the bytes are read back.
        compose.waitForIdle()
        assertEquals(next, r2("p8 2 @ ${main + size}").trim())
    }

    // No size qualifier for the dialog tests below: with one, a text field in a dialog never idles (robolectric#8460).
    @Test
    @Config(qualifiers = "xhdpi")
    fun aCommentAddedByRunCommandShowsOnItsLineAfterClose() {
        val main = addr("main")
        show(main)
        // Run command is a direct entry of the line menu, not one under Modify.
        menu(main, "Run command")
        // CC adds a comment at main's address. The dialog's text field is the only node that
        // accepts text.
        compose.onNode(hasSetTextAction()).performTextInput("CC note @ $main")
        // Requiring a click action picks the dialog's button out of any other node with the same
        // text.
        compose.onNode(hasText("Run command") and hasClickAction()).performClick()
        // Polls r2's comment list until the command has run, before the dialog is closed.
        compose.waitUntil(10000) { "note" in r2("CC") }
        compose.onNodeWithText("Close").performClick()
        waitFor("; note")
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun fillOnAReadOnlyFileAsksToReopenThenWritesThePattern() {
        val main = addr("main")
        // The number of bytes in main's first instruction. A selection of that one line is filled
        // with exactly this many bytes.
        val size = JSONArray(r2("pdj 1 @ $main")).getJSONObject(0).getInt("size")
        show(main)
        // Selects only the line at main.
        vm.onEvent(DisasmEvent.SelectTo(main))
        // The file is still read-only here, so the fill button first shows the reopen prompt, and
        // OK reopens before the fill dialog opens.
        compose.onNodeWithContentDescription("Fill selection").performClick()
        waitFor("Open for writing")
        compose.onNodeWithText("OK").performClick()
        waitFor("Fill selection with bytes")
        compose.onNode(hasSetTextAction()).performTextInput("90")
        compose.onNodeWithText("OK").performClick()
        // Finished when every byte of main's first instruction reads 90.
        compose.waitUntil(10000) { r2("p8 $size @ $main").trim() == "90".repeat(size) }
    }

    @Test
    fun xrefsJumpToTheCallerAndVariablesRename() {
        val add = addr("sym.add")
        // axtj lists the references to add. The from field of the first one is the call site
        // inside main.
        val caller = JSONArray(r2("axtj @ $add")).getJSONObject(0).getLong("from")
        show(add)
        menu(add, "References")
        waitFor("References to here")
        // The reference row prints the caller as 0x-prefixed lowercase hex, two spaces, then CALL,
        // for example 0x1165  CALL.
        compose.onNodeWithText("0x%x  CALL".format(caller), substring = true).performClick()
        // Clicking a reference moves the test's cursor through the viewer's callback.
        compose.waitUntil(10000) { compose.waitForIdle(); cursor.longValue == caller }

        // The caller's address lies inside main, so this opens main's variable list.
        menu(caller, "Function", "Function variables")
        // The name to rename is the first base-pointer variable, or the first stack-pointer one
        // when bp is empty. It throws if both arrays are empty.
        val old = JSONObject(r2("afvj @ $caller")).let { (it.getJSONArray("bp").optJSONObject(0) ?: it.getJSONArray("sp").getJSONObject(0)).getString("name") }
        // The list counts as drawn once the text rbp appears.
        waitFor("rbp")
        vm.onEvent(DisasmEvent.RenameFunctionVariable(caller, old, "count"))
        waitFor("count")
        // r2 itself must report the new name, not only the screen.
        assertTrue(r2("afvj @ $caller").contains("\"count\""))
    }

    @Test
    fun selectionExtendedToAFunctionCoversExactlyItsSizeAndCopiesItsLines() {
        val add = addr("sym.add")
        // r2's realsz for add: the byte count that the selected lines must add up to.
        val realsz = JSONArray(r2("afij @ $add")).getJSONObject(0).getLong("realsz")
        show(add)
        // Selects add + 4, which lies inside add. Extending to the function must move the start
        // back to add itself, which the wait below checks.
        vm.onEvent(DisasmEvent.SelectTo(add + 4))
        vm.onEvent(DisasmEvent.ExtendSelectionToFunction)
        compose.waitUntil(10000) { compose.waitForIdle(); vm.multiSelectState.value.startAddr == add }
        val sel = vm.multiSelectState.value
        // Keeps the loaded instructions whose addresses fall inside the selection.
        val covered = vm.disasmDataManager!!.snapshot.filter { sel.contains(it.addr) }
        assertEquals(realsz, covered.sumOf { it.size.toLong() })

        // The bar copies the selected lines as r2 prints them.
        compose.onNodeWithContentDescription("Copy selection").performClick()
        compose.onNodeWithText("Copy full lines").performClick()
        val clip = context.getSystemService(ClipboardManager::class.java)!!
        // r2's own text for as many lines from add as were selected. The clipboard must equal it
        // exactly.
        val lines = r2("pd ${covered.size} @ $add")
        compose.waitUntil(10000) { compose.waitForIdle(); clip.primaryClip?.getItemAt(0)?.text?.toString() == lines }
    }
}
