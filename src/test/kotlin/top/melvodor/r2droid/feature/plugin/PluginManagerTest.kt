/*
 * Tests the plugin system end to end. It covers catalog and ZIP installs, enabling, updating and
 * uninstalling on the Plugins screen, script permissions, file pickers, developer workspaces, and
 * schema pages, tabs and project actions. Every PluginManagerTest points PluginManager's
 * repository at a CatalogServer in setUp, and tearDown stops that server and closes every r2
 * session. Packages are built in memory by zip(). Results are checked on screen and through
 * PluginManager.installed and PluginRuntime. The tests look up lower-case ids for manifests that
 * declare Tool, Hand and New.
 */
package top.melvodor.r2droid.feature.plugin

import top.melvodor.r2droid.installR2StandIn
import top.melvodor.r2droid.openAndAnalyse
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performScrollToNode
import android.os.Looper
import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.termux.view.TerminalView
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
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
import org.robolectric.shadows.ShadowToast
import top.melvodor.r2droid.R
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.activity.TerminalActivity
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.project.PluginProjectActionRunner
import top.melvodor.r2droid.util.R2PipeManager

/** A stand-in catalog on 127.0.0.1: /index.json and the package ZIPs the test puts there. */
class CatalogServer {
    /**
     * Keyed by request path without its leading slash. A concurrent map is used because the server
     * thread reads it while the test writes.
     */
    val files = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()
    /**
     * Port 0 lets the system choose a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = files[ex.requestURI.path.removePrefix("/")]
            // A missing path gets 404 with length -1, meaning no body. A found path gets 200 and
            // its exact length.
            ex.sendResponseHeaders(if (body == null) 404 else 200, if (body == null) -1 else body.size.toLong())
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }
    /**
     * Ends with a slash, so names stored in files can be appended directly.
     */
    val url = "http://127.0.0.1:${server.address.port}/"
    fun stop() = server.stop(0)

    fun index(vararg entries: String) {
        // Replaces the whole index on each call. The second call in the catalog test therefore
        // lists only demo 1.10.
        files["index.json"] = """{"plugins":[${entries.joinToString(",")}]}""".toByteArray()
    }

    /** Serves a package and returns its catalog entry. */
    fun plugin(id: String, version: String, api: String = "1"): String {
        // The package is stored as id-version.zip, for example demo-1.0.zip. Its manifest has no
        // apiVersion; only the catalog entry carries one.
        files["$id-$version.zip"] = zip("manifest.json" to """{"id":"$id","version":"$version","name":"Plugin $id"}""")
        return """{"id":"$id","name":"Plugin $id","version":"$version","apiVersion":"$api","url":"$id-$version.zip"}"""
    }
}

/**
 * One entry per pair. use closes the stream, so the ZIP's central directory is written before
 * toByteArray reads the bytes.
 */
fun zip(vararg files: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
    ZipOutputStream(bytes).use { z -> files.forEach { (name, text) -> z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()) } }
}.toByteArray()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PluginManagerTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    // JUnit creates a new instance for each test, so each test gets its own server and port.
    private val catalog = CatalogServer()

    @Before
    fun setUp() = runBlocking {
        // Replaces the default catalog address with this server's index, and fails setUp if the
        // change is refused.
        PluginManager.updateRepositorySource("https://plugins.example/index.json", catalog.url + "index.json").getOrThrow()
    }

    @After
    fun tearDown() {
        catalog.stop()
        runBlocking { while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect() }
    }

    // With present = false it waits for the text to disappear. It needs an exact text match.
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(30000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    // single() throws unless exactly one installed plugin has the id, so duplicates also fail the
    // test.
    private fun state(id: String) = PluginManager.installed.value.single { it.state.id == id }.state

    @Test
    fun catalogInstallDisableUpdateAndUninstall() {
        // future asks for plugin API 99, and the test expects installing it to prompt first.
        catalog.index(catalog.plugin("demo", "1.0"), catalog.plugin("future", "1.0", api = "99"))
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Features").performClick()
        compose.onNodeWithText("Plugins").performClick()
        waitFor("Plugin future")

        // The first Install button belongs to demo, the first catalog entry.
        compose.onAllNodesWithText("Install")[0].performClick()
        waitFor("demo @ 1.0")
        waitFor("Enabled")
        assertTrue(state("demo").enabled)
        // The card's actions wait while the install finishes its catalog refresh.
        compose.waitUntil(30000) { !PluginManager.isWorking.value }
        compose.onNodeWithContentDescription("Enabled plugins").performClick()
        waitFor("Disabled")
        assertEquals(false, state("demo").enabled)

        // An entry that needs a newer plugin API asks first.
        compose.waitUntil(30000) { !PluginManager.isWorking.value }
        // With demo installed, future's is the only Install button left.
        compose.onNodeWithText("Install").performClick()
        waitFor("Incompatible plugin version")
        assertTrue(PluginManager.installed.value.none { it.state.id == "future" })
        compose.onNodeWithText("Install anyway").performClick()
        waitFor("future @ 1.0")

        // Once the refreshed catalog offers a newer version, the card updates to it.
        catalog.index(catalog.plugin("demo", "1.10"))
        // Refreshes the catalog directly so that the card sees demo 1.10.
        runBlocking { refreshPluginCatalog() }
        // Update may be off screen, so the list is scrolled to it first.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Update"))
        compose.waitUntil(30000) { compose.onAllNodes(hasText("Update") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Update").performClick()
        waitFor("demo @ 1.10")
        // Updating keeps the plugin disabled.
        assertEquals(false, state("demo").enabled)

        // The update ends with a catalog refresh too; the card's actions wait for it.
        compose.waitUntil(30000) { compose.onAllNodes(hasContentDescription("Uninstall") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Uninstall")[0].performScrollTo().performClick()
        waitFor("Uninstall plugin?")
        // The install folder still exists while the dialog is asking.
        assertTrue(File(state("demo").installDir).exists())
        // onNodeWithText matches only the dialog's button, because the card's Uninstall is a
        // content description.
        compose.onNodeWithText("Uninstall").performClick()
        waitFor("demo @ 1.10", present = false)
        assertTrue(PluginManager.installed.value.none { it.state.id == "demo" })
    }

    @Test
    fun zipPluginScriptCallsHostWithItsPermissions() = runBlocking {
        SettingsManager.init(context)
        val r2 = installR2StandIn(context)
        val elf = File("/bin/true").copyTo(File(context.filesDir, "true.elf"), true).absolutePath
        R2PipeManager.open(context, elf).getOrThrow()
        // Served by the catalog server so host.httpGet below can fetch it.
        catalog.files["hello.txt"] = "hello from http".toByteArray()

        val file = File(context.cacheDir, "tool.zip")
        // The manifest grants only r2 and network, so the frida, file-reading and Android bindings
        // below must be refused.
        file.writeBytes(zip(
            "manifest.json" to """{"id":"Tool","version":"3","permissions":["r2","network"],"entry":{"terminal":{"command":"ls"}}}""",
            "data.txt" to "x"
        ))
        PluginManager.installFromZipUri(Uri.fromFile(file)).getOrThrow()
        assertEquals("3", state("tool").version)
        // The terminal entry opens TerminalActivity in the plugin's folder.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opening the plugin from a plain activity records the intent it starts.
        OpenPluginOnClick(PluginManager.installed.value.single(), { _, _ -> }, activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TerminalActivity::class.java.name, started.component?.className)
        // The startup command changes into the quoted install folder, then runs the manifest's
        // command.
        assertEquals("!cd '${state("tool").installDir}' && ls", started.getStringExtra("startup_command"))
        // There the terminal's r2 runs it, listing the plugin's files.
        val terminal = Robolectric.buildActivity(TerminalActivity::class.java, started).setup().visible()
        // Reads the terminal session through its view so that its transcript can be polled.
        val session = terminal.get().findViewById<TerminalView>(R.id.terminal_view)!!.mTermSession!!
        // Idling the main looper lets terminal output reach the transcript. ls in the install
        // folder must list data.txt from the ZIP.
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); "data.txt" in session.transcriptText.lines() }
        terminal.destroy()

        // host.r2 runs ij on the open session, so core.file is the ELF path, joined by | to the
        // text fetched over HTTP.
        val out = PluginRuntime.runPluginScript("tool", "JSON.parse(host.r2('ij')).core.file + '|' + host.httpGet('${catalog.url}hello.txt')").getOrThrow()
        assertEquals("$elf|hello from http", out)
        // Naming a function defined in the code returns its result.
        assertEquals("called", PluginRuntime.runPluginScriptFunction("tool", "f", "function f() { return 'called'; }").getOrThrow())
        // A function name carrying extra code fails instead of being run.
        assertTrue(PluginRuntime.runPluginScriptFunction("tool", "f(); evil", "").isFailure)

        // Bindings without their permission are refused.
        for (code in listOf("host.frida('x')", "host.readFile('data.txt')", "Android.importClass('java.lang.String')")) {
            val error = PluginRuntime.runPluginScript("tool", code).exceptionOrNull()
            assertTrue("$code: $error", error?.message.orEmpty().contains("permission denied"))
        }
    }

    @Test
    fun aSecondPickWithTheSameIdFailsAndTheFirstGetsItsResult() = runBlocking {
        val file = File(context.cacheDir, "pick.zip")
        file.writeBytes(zip("manifest.json" to """{"id":"pick","version":"1","permissions":["saf_picker"]}"""))
        PluginManager.installFromZipUri(Uri.fromFile(file)).getOrThrow()
        // The wait below looks for the picker request on this activity.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        for (directory in listOf(false, true)) {
            val pick: suspend () -> Result<String> = { if (directory) PluginRuntime.pickDirectory("pick", "r") else PluginRuntime.pickFile("pick", "r") }
            // Runs on Dispatchers.IO so the first pick can wait for its result while the test
            // thread goes on.
            val first = async(Dispatchers.IO) { pick() }
            compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(activity).peekNextStartedActivityForResult() != null }
            assertEquals("picker request already pending", pick().exceptionOrNull()?.message)
            val started = shadowOf(activity).nextStartedActivityForResult
            // The URI ends in false for files and true for folders, so each round checks its own
            // answer.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/$directory")))
            compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); first.isCompleted }
            assertEquals("content://docs/$directory", first.await().getOrThrow())
        }
    }

    @Test
    fun developerWorkspacePluginsAreSyncedAndCreated() = runBlocking {
        val workspace = File(context.filesDir, "workspace")
        // Two workspace folders: hand with a valid manifest, and broken with JSON that cannot be
        // parsed.
        File(workspace, "hand").mkdirs()
        File(workspace, "hand/manifest.json").writeText("""{"id":"Hand","version":"0.2"}""")
        File(workspace, "broken").mkdirs()
        File(workspace, "broken/manifest.json").writeText("{")
        PluginManager.setDeveloperModeEnabled(true).getOrThrow()
        // The path is given with surrounding spaces. The sourceUrl check below passes only if they
        // are dropped.
        PluginManager.setDeveloperWorkspaceDir(" ${workspace.path} ").getOrThrow()
        assertEquals("developer://" + File(workspace, "hand").absolutePath, state("hand").sourceUrl)
        // broken is skipped with a log line, and the sync still succeeds.
        assertTrue(PluginManager.logs.value.any { it.startsWith("[developer] skip broken") })

        // Creating New must write main.js into a lower-case new folder and give it version 0.1.0.
        PluginManager.createDeveloperPlugin(DeveloperPluginCreateRequest("New", "New one", "", "me", "made here")).getOrThrow()
        assertTrue(File(workspace, "new/main.js").exists())
        assertEquals("0.1.0", state("new").version)
        assertEquals("New one", PluginManager.installed.value.single { it.state.id == "new" }.manifest?.name)
        // A second plugin with the id new is refused.
        assertTrue(PluginManager.createDeveloperPlugin(DeveloperPluginCreateRequest("new", "", "", "", "")).isFailure)

        // Leaving developer mode drops the workspace plugins.
        PluginManager.setDeveloperModeEnabled(false).getOrThrow()
        assertTrue(PluginManager.installed.value.isEmpty())
    }

    @Test
    fun schemaPageAndProjectActionRunPluginCode() {
        val page = """{"widgets":[{"type":"text","text":"Hello page"},{"type":"row","children":[
            {"type":"button","text":"Add","function":"add"},{"type":"terminal","command":"ls"}]}]}"""
        val manifest = """{"id":"pg","projectActions":[{"key":"a","function":"add"}],
            "entry":{"script":"main.js","page":{"type":"schema","path":"page.json"}}}"""
        val file = File(context.cacheDir, "pg.zip")
        file.writeBytes(zip("manifest.json" to manifest, "page.json" to page, "main.js" to "function add() { return 'sum ' + (1 + 2); }"))
        runBlocking { PluginManager.installFromZipUri(Uri.fromFile(file)).getOrThrow() }
        // single() throws unless exactly one action is offered for the hex tab.
        val action = PluginManager.projectActions("hex").single()
        runBlocking { PluginProjectActionRunner(context, action).run() }
        // Idling lets the toast posted to the main looper appear.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("sum 3", ShadowToast.getTextOfLatestToast())

        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Features").performClick()
        compose.onNodeWithText("Plugins").performClick()
        compose.onNodeWithContentDescription("Open plugin page").performClick()
        waitFor("Hello page")
        compose.onNodeWithText("Add").performClick()
        // The page's Add button calls the same add() function, whose result is shown on the page.
        waitFor("sum 3")
        compose.onNodeWithText("Open Advanced Terminal").performClick()
        // The started intent is read from the application's shadow.
        val started = shadowOf(context as Application).nextStartedActivity
        assertEquals(TerminalActivity::class.java.name, started.component?.className)
    }
}

// No size qualifier: the analysis dialog holds a text field (robolectric#8460).
@RunWith(RobolectricTestRunner::class)
class PluginProjectTabTest {
    /**
     * The rule launches MainActivity before the test body, so installR2StandIn can use
     * compose.activity.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = runBlocking { while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect() }

    /** Runs what r2's replies posted to the main looper while it waits. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun waitFor(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun projectScreenShowsPluginTabsAndActions() {
        val activity = compose.activity
        val r2 = installR2StandIn(activity)
        // Declares a project tab, a screen tab with no target, a screen tab aimed at home, and an
        // action visible only on the pt tab.
        val manifest = """{"id":"pt","permissions":["r2"],"entry":{"script":"main.js"},
            "projectTabs":[{"key":"pt","title":"PT tab","page":{"type":"schema","path":"page.json"}}],
            "screenTabs":[{"key":"st","title":"ST tab","page":{"type":"schema","path":"page.json"}},
                {"target":"home","key":"h","title":"Home tab","page":{"type":"schema","path":"page.json"}}],
            "projectActions":[{"key":"a","title":"Run PT","function":"info","visibleTabs":["pt"]}]}"""
        // The page's only widget shows the output of r2's e asm.arch.
        val page = """{"widgets":[{"type":"output","action":"r2","command":"e asm.arch"}]}"""
        val zip = File(activity.cacheDir, "pt.zip")
        zip.writeBytes(zip("manifest.json" to manifest, "page.json" to page, "main.js" to "function info() { return 'pt ok'; }"))
        runBlocking { PluginManager.installFromZipUri(Uri.fromFile(zip)).getOrThrow() }

        compose.openAndAnalyse()
        waitFor("PT tab")
        waitFor("ST tab")
        // The home-targeted tab is not on the project screen, and the action stays hidden until pt
        // is the open tab.
        compose.onNodeWithText("Home tab").assertDoesNotExist()
        compose.onNodeWithContentDescription("Run PT").assertDoesNotExist()
        compose.onNodeWithText("PT tab").performScrollTo().performClick()
        // The text the page must show is asked of r2 directly, so it does not have to be known in
        // advance.
        val version = runBlocking { R2PipeManager.execute("e asm.arch").getOrThrow() }.trim()
        waitFor(version)
        compose.onNodeWithContentDescription("Run PT").performClick()
        // Waits for the toast showing info()'s return value.
        until { ShadowToast.getTextOfLatestToast() == "pt ok" }
    }
}
