package top.melvodor.r2droid.feature.decompiler

import top.melvodor.r2droid.r2
import top.melvodor.r2droid.installR2StandIn
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import io.github.rosemoe.sora.widget.CodeEditor
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import top.melvodor.r2droid.activity.MainActivity
import org.json.JSONObject
import top.melvodor.r2droid.core.data.model.DecompilationData
import top.melvodor.r2droid.core.data.model.GraphData
import top.melvodor.r2droid.feature.graph.ui.layoutGraph
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DecompilerGraphTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var activity: MainActivity

    /** Opens an ELF whose entry branches on a global, analyses it and shows the project [tab]. */
    @Before
    fun setUp() {
        installR2StandIn(context)
        // The branch on v gives _start's block two successors, and the call to add gives the call
        // graph an edge. The endless loop keeps _start from returning, as there is no libc to
        // return to.
        val src = File(context.filesDir, "b.c").apply {
            writeText("int v;\nint add(int a) { return a + v; }\nvoid _start(void) { if (v > 1) v = add(3); else v = 5; for (;;); }\n")
        }
        val elf = File(context.filesDir, "b.elf")
        // -nostdlib and -static leave only this code in the binary, and -O0 keeps the branch and
        // the call as written. A failed compile fails setup.
        assertEquals(0, ProcessBuilder("cc", "-nostdlib", "-static", "-O0", "-o", elf.path, src.path).inheritIO().start().waitFor())
        // The file URI as intent data asks the activity to open the ELF. setup() takes it to the
        // resumed state, and the next wait shows it reached the Run analysis prompt.
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java).setData(Uri.fromFile(elf))).setup().get()
        waitFor("Run analysis")
        compose.onNodeWithText("Run analysis").performClick()
        waitFor("Overview")
    }

    @After
    fun tearDown() = runBlocking { while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect() }

    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }
    private fun waitFor(text: String) = until { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * decode reads r2's 0x-prefixed seek as hex.
     */
    private fun seek() = java.lang.Long.decode(r2("s").trim())
    /**
     * Walks the view tree depth first from the decor view and returns the first CodeEditor, or
     * null while none is attached.
     */
    private fun editor(v: View = activity.window.decorView): CodeEditor? =
        v as? CodeEditor ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { editor(it) }
    private fun menu(item: String) {
        compose.onNodeWithContentDescription("Switch decompiler").performClick()
        compose.onNodeWithText(item).performClick()
    }
    private fun tab(name: String) = compose.onNodeWithText(name).performScrollTo().performClick()

    @Test
    fun decompilerShowsTheFunctionHighlightedAndATapMovesTheCursor() {
        val entry = seek()
        tab("Decompiler")
        waitFor("goto loc_0x")
        val code = compose.onNodeWithText("goto loc_0x", substring = true)
        val node = code.fetchSemanticsNode()
        val text = node.config[SemanticsProperties.Text].first()
        // The text is the whole function, starting with entry0's signature.
        assertTrue(text.startsWith("entry0 ("))
        // The keyword is coloured; the cursor's statement has the cursor background.
        val goto = text.indexOf("goto")
        // A span must start exactly at the goto keyword and carry that colour.
        assertTrue(text.spanStyles.any { it.start == goto && it.item.color == Color(0xFFC586C0) })
        // Statements carry // 0xADDR comments. The entry's comment marks the cursor's statement,
        // and some span covering it must have a set background.
        val line = text.indexOf("// 0x%x".format(entry))
        assertTrue(text.spanStyles.any { it.item.background != Color.Unspecified && line in it.start until it.end })

        // A tap on the second statement seeks to its address.
        val second = Regex("""// (0x[0-9a-f]+)""").findAll(text).elementAt(1)
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the text's layout, which gives the box of any
        // character.
        node.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // The last ';' before the second address comment ends the second statement's code, so a
        // tap at its centre falls inside that statement.
        code.performTouchInput { click(layouts[0].getBoundingBox(text.lastIndexOf(';', second.range.first)).center) }
        // The seek must become the second comment's address, decoded from its hex.
        until { seek() == java.lang.Long.decode(second.groupValues[1]) }

        // Without the Ghidra plugin r2 gives nothing for pdg.
        menu("Ghidra (pdg)")
        // The empty-state text shows pdg gave no code.
        waitFor("No Decompilation Data")

        // Back on pdc, the code-editor view holds the same code, highlighted by the C grammar.
        menu("r2 (pdc)")
        menu("Code editor view")
        // The editor must hold the same text as the Compose view, and its highlight spans must be
        // set too.
        until { editor()?.text?.toString() == text.text && editor()!!.styles?.spans != null }

        // A decompiler's JSON keeps its address annotations; the C lexer adds the colours.
        val d = DecompilationData.fromJson(JSONObject(
            """{"code":"int f(void) {\n  return 0x10; // x\n}","annotations":[{"start":15,"end":28,"type":"offset","offset":4096}]}"""
        ))
        // The JSON's own offset annotation stays first, with its offset of 4096.
        assertEquals(4096L, d.annotations.first().offset)
        // The annotations after it come from the C lexer; each is keyed by the code it covers and
        // mapped to its highlight kind.
        val kinds = d.annotations.drop(1).associate { d.code.substring(it.start, it.end) to it.syntaxHighlight }
        assertEquals(mapOf("int" to "datatype", "f" to "function_name", "void" to "datatype", "return" to "keyword",
            "0x10" to "offset", "// x" to "comment"), kinds)
    }

    @Test
    @Config(fontScale = 0.85f)
    fun lineNumbersStayLevelWithTheCodeAtASmallFontScale() {
        tab("Decompiler")
        waitFor("goto loc_0x")
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText("goto loc_0x", substring = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        val top = { n: String -> compose.onNodeWithText(n).fetchSemanticsNode().boundsInRoot.top }
        // At fontScale 0.85, the gap between the tops of the number labels 1 and 2 must equal the
        // code's line height, within 1 px.
        assertEquals(layouts[0].getLineTop(1) - layouts[0].getLineTop(0), top("2") - top("1"), 1f)
    }

    @Test
    fun graphOfABranchingFunctionAndANodeTapJumps() {
        val entry = seek()
        tab("Graph")
        // Waits for a node with the text Function, then checks that the graph node exists.
        until { compose.onAllNodes(hasText("Function")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("graph").assertExists()
        // layoutGraph is run here on r2's agfj JSON, so the test knows where the screen places
        // each block.
        val layout = layoutGraph(GraphData.fromJson(r2("agfj @ $entry")))
        assertTrue(layout.nodes.size >= 2)
        val first = layout.nodes.first { it.node.addr == entry }
        // Two edges start at the entry block's bottom: the two ways out of the if.
        assertTrue(layout.edges.count { it.points.first().y == first.bottomY } == 2)

        // The cursor's block is centred; a tap on the header of the branch's other block offers to go there.
        val other = layout.nodes.first { it.node.addr == first.node.out[1] }
        compose.onNodeWithTag("graph").performTouchInput {
            // The cursor's block is centred, so the other block's centre-x and top, taken relative
            // to the entry's, move the tap from the view's centre onto the other block's header.
            click(center + Offset(other.centerX - first.centerX, other.y - first.y))
        }
        // The tap offers a Go to action, and picking it must move the seek to that block.
        compose.onNodeWithText("Go to ", substring = true).performClick()
        until { seek() == other.node.addr }

        // The call and reference graphs join entry0 to the add() it calls.
        compose.onNodeWithText("Call graph").performClick().assertIsSelected()
        val calls = GraphData.fromJson(r2("agcj")).nodes
        val add = calls.first { it.title == "sym.add" }.addr
        // In the call graph the entry calls only add; agxj at add must show the same edge from the
        // entry.
        assertEquals(listOf(add), calls.first { it.addr == entry }.out)
        assertEquals(listOf(add), GraphData.fromJson(r2("agxj @ $add")).nodes.first { it.addr == entry }.out)
    }
}
