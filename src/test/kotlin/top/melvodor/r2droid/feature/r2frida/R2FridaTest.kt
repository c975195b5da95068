/*
 * Drives the r2frida feature end to end through MainActivity's Compose UI under Robolectric. It
 * serves the plugin archive from a local HttpServer, starts a real host process and attaches to
 * it. It then checks the mappings, exports, symbols and loaded projects the screens show against
 * values read from /proc and readelf. Every step follows one pattern: act on a node, then poll
 * with until, which runs the main looper on each check so coroutine results reach the UI. The
 * server, the started process and any open R2PipeManager sessions are shared state that tearDown
 * releases after every test.
 */
package top.melvodor.r2droid.feature.r2frida

import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.plugin.zip
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository
import top.melvodor.r2droid.installR2StandIn
import top.melvodor.r2droid.r2
import top.melvodor.r2droid.util.R2FridaInstaller
import top.melvodor.r2droid.util.R2PipeManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class R2FridaTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Bound to port 0 so the system picks a free port; the download URL is built from
     * server.address.port, and the context is added before start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Set only after the process starts; the safe call in tearDown covers a test that fails before
     * then.
     */
    private var target: Process? = null

    @After
    fun tearDown() = runBlocking {
        target?.destroy()
        server.stop(0)
        // disconnect is called until the sessions map is empty, so the shared R2PipeManager starts
        // the next test with no sessions.
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
    }

    /**
     * Polls for up to 30 s. Each check first runs the queued main-looper tasks, otherwise posted
     * UI updates would not land and the wait would time out.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * With substring true a partial match counts, which is needed where an address sits inside a
     * longer label.
     */
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Replaces the text of the one editable field on screen; onNode fails if there are none or
     * several.
     */
    private fun search(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    /** The process list is r2frida's; a click attaches to the process by its name. */
    private fun attach(name: String) {
        // Scrolling fails until the list exists and holds the name, so runCatching turns each
        // failure into another poll rather than an error.
        until { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name)) }.isSuccess }
        compose.onNodeWithText(name).performClick()
        until { shown("Mappings") }
    }

    /** Custom functions, Load static project: the saved project [name] on the mapping labelled [mapping]. */
    private fun loadStaticProject(name: String, mapping: String) {
        // Scrolled into view first, since the entry can lie below the visible part of the screen.
        compose.onNodeWithText("Custom functions").performScrollTo().performClick()
        until { shown("Load static project") }
        compose.onNodeWithText("Load static project").performClick()
        until { shown("Project") }
        compose.onNodeWithText("Project").performClick()
        // A substring match on the name followed by " (", the form the project entries take, so a
        // node showing only the name is not picked.
        compose.onNodeWithText("$name (", true).performClick()
        compose.onNodeWithText("Mapping").performClick()
        compose.onNodeWithText(mapping).performClick()
        compose.onNodeWithText("OK").performClick()
    }

    /**
     * Installs the plugin from the stand-in server (the unset China mirror fails first), attaches to a
     * process started here, lists its mappings and libc's exports as /proc and readelf give them, and loads a
     * saved project into it.
     */
    @Test
    fun installAttachAndList() {
        val context = compose.activity
        installR2StandIn(context)
        val archive = zip("r2frida/io_frida.py" to File("stubs/r2frida/io_frida.py").readText())
        // Every request gets the whole archive, with its exact length sent as the Content-Length.
        server.createContext("/r2frida.zip") { it.sendResponseHeaders(200, archive.size.toLong()); it.responseBody.write(archive); it.close() }
        server.start()
        SettingsManager.r2fridaUrl = "http://127.0.0.1:${server.address.port}/r2frida.zip"
        // A copy of /bin/sleep under its own name, so the process list can be searched for
        // r2ftarget; copyTo overwrites a copy left by an earlier run.
        val exe = File("/bin/sleep").copyTo(File(context.cacheDir, "r2ftarget"), true).apply { setExecutable(true) }
        // Sleeps 60 s, which outlasts the test; tearDown kills it sooner.
        target = ProcessBuilder(exe.path, "60").start()
        val pid = target!!.pid()

        compose.onNodeWithText("Features").performClick()
        compose.onNodeWithText("r2frida").performClick()
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Install").performClick()
        until { shown("No r2frida download URL is set") }
        assertFalse(R2FridaInstaller.isInstalled(context))
        // The toggle is flipped back, and this time the install ends in Continue with io_frida.py
        // written to pluginDir.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Install").performClick()
        until { shown("Continue") }
        assertTrue(File(R2FridaInstaller.pluginDir(context), "io_frida.py").isFile)
        compose.onNodeWithText("Continue").performClick()

        attach("r2ftarget")
        assertEquals("frida://attach/remote/127.0.0.1:27042/r2ftarget", R2PipeManager.currentFilePath)
        // The pid appears once the attached session reports it.
        until { shown("$pid") }

        // A maps line split on whitespace gives range, perms, offset, dev, inode and path. size >
        // 5 drops anonymous mappings, which have no path column, and every libc segment is kept.
        val libc = File("/proc/$pid/maps").readLines().map { it.split(Regex("\\s+")) }.filter { it.size > 5 && "/libc.so" in it[5] }
        compose.onNodeWithText("Mappings").performClick()
        search("libc.so")
        // Starts are shown without leading zeros, so a padded start such as 00400000 must appear
        // as 0x400000.
        until { libc.all { shown("0x" + it[0].substringBefore('-').trimStart('0'), true) } }
        // Each libc segment gets one row showing the library path, so the node count equals the
        // number of segments.
        assertEquals(libc.size, compose.onAllNodes(hasText(libc[0][5])).fetchSemanticsNodes().size)

        // A library opens its exports; getpid's address is libc's base plus its dynamic symbol's value.
        val readelf = ProcessBuilder("readelf", "-W", "--dyn-syms", libc[0][5]).start().inputStream.bufferedReader().readLines()
        // After trim and split, column 1 of a dyn-syms row is the hex Value and column 7 the
        // versioned name getpid@...; for example, 00000000000e6f40 parses to 0xe6f40.
        val value = readelf.map { it.trim().split(Regex("\\s+")) }.first { it.size > 7 && it[7].startsWith("getpid@") }[1].toLong(16)
        // The first libc mapping's start plus the value, for example 0x7f3c1a200000 + 0xe6f40 =
        // 0x7f3c1a2e6f40, printed in lowercase without padding.
        val expected = "0x%x".format(libc[0][0].substringBefore('-').toLong(16) + value)
        compose.onNodeWithText("Libraries").performClick()
        search("libc.so")
        until { shown("libc.so.6") }
        compose.onNodeWithText("libc.so.6").performClick()
        until { shown("Demangle") }
        search("getpid")
        until { shown(expected, true) }

        // A saved static project is applied rebased on the program's mapping: its function lands at base + address.
        val entry = ProcessBuilder("readelf", "-h", exe.path).start().inputStream.bufferedReader().readLines()
            .first { "Entry point" in it }.substringAfter("0x").trim().toLong(16)
        // The project file names the binary's path after # on its first line, then defines myfn at
        // the entry offset, written in decimal because entry is a Long.
        File(context.filesDir, "projects").apply { mkdirs() }.resolve("r2ftarget.r2").writeText("# ${exe.path}\naf myfn @ $entry\n")
        // The first maps line ending in the program's path gives its load base, formatted the way
        // the Mapping choice is labelled.
        val base = "0x" + File("/proc/$pid/maps").readLines().first { it.endsWith(exe.path) }.substringBefore('-').trimStart('0')
        loadStaticProject("r2ftarget", "${exe.path} @ $base")
        // Long.decode reads the 0x prefix; a base of 0x55d0c4a00000 plus entry 4192 must show as
        // 0x55d0c4a01060.
        until { shown("myfn") && shown("0x%x".format(java.lang.Long.decode(base) + entry), true) }

        // The tool tabs open from the session's tab strip.
        for ((tab, control) in listOf("Memory search" to "New search", "Monitors" to "Address or symbol to trace", "Script" to "script.js")) {
            // A tab counts as open once a control that only that tab shows is on screen.
            compose.onNodeWithText(tab).performScrollTo().performClick()
            until { shown(control) }
        }
    }

    /**
     * A project saved from a non-PIE program loads at the program's own addresses into a session attached to it,
     * and a Symbols row opens its function's instructions in the disassembly.
     */
    @Test
    fun nonPieProjectAndSymbolDisassembly() {
        val context = compose.activity
        installR2StandIn(context)
        // The plugin file goes straight into pluginDir, so no download install is needed here.
        File("stubs/r2frida/io_frida.py").copyTo(File(R2FridaInstaller.pluginDir(context), "io_frida.py"), true)
        // tick runs once a second forever, which keeps the process alive and gives the binary a
        // named function.
        val src = File(context.filesDir, "t.c").apply { writeText("#include <unistd.h>\nvoid tick(void) { sleep(1); }\nint main(void) { for (;;) tick(); }\n") }
        val exe = File(context.filesDir, "r2ftick").path
        // Built with -no-pie so the linked addresses are the run-time ones; the compiler must exit
        // with 0 before anything else runs.
        assertEquals(0, ProcessBuilder("cc", "-no-pie", "-o", exe, src.path).inheritIO().start().waitFor())
        val tick = runBlocking {
            R2PipeManager.open(context, exe).getOrThrow(); R2PipeManager.execute("aa")
            SavedProjectRepository(context).saveProject("r2ftick", exe).getOrThrow()
            // Opens the binary, analyses it, saves project r2ftick and reads sym.tick's address as
            // ?v prints it, for example 0x401136. This session is closed before the live process
            // is attached.
            R2PipeManager.execute("?v sym.tick").getOrThrow().trim().also { R2PipeManager.disconnect() }
        }
        target = ProcessBuilder(exe).start()

        compose.onNodeWithText("Features").performClick()
        compose.onNodeWithText("r2frida").performClick()
        attach("r2ftick")
        loadStaticProject("r2ftick", "$exe @ 0x400000")
        // The project's symbol shows at the address the analysed binary gave, so no rebase was
        // applied.
        until { shown("sym.tick") && shown(tick, true) }

        compose.onNodeWithText("Symbols").performScrollTo().performClick()
        search(tick)
        until { shown("tick") }
        compose.onNodeWithText("tick").performClick()
        // The expected text is the disasm field of the first object in the JSON array returned for
        // pdj 1 at tick's address.
        val insn = JSONArray(r2("pdj 1 @ $tick")).getJSONObject(0).getString("disasm")
        // The disassembly row shows the address as eight zero-padded hex digits, so 0x401136
        // appears as 00401136.
        until { shown("%08x".format(java.lang.Long.decode(tick))) && shown(insn) }
    }
}
