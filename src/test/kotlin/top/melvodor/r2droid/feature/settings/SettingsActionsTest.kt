/*
 * Exercises settings actions against a local HttpServer whose one context answers from the served
 * map. A mapped path gets 200 and its bytes; any other path gets 404 with no body. setUp points
 * the rootfs and update URLs at this server and puts the stubs proot file where
 * R2Runtime.prootBinary looks. PRoot setup, enabling PRoot mode and update checks therefore all
 * run against local data. Each test adds archives or JSON to served before it calls the action it
 * checks.
 */
package top.melvodor.r2droid.feature.settings

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.prootsetup.ProotSetupMode
import top.melvodor.r2droid.feature.prootsetup.applyProotSetup
import top.melvodor.r2droid.util.AppCacheCleaner
import top.melvodor.r2droid.util.ProotInstaller
import top.melvodor.r2droid.util.R2Runtime
import top.melvodor.r2droid.util.UpdateManager
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SettingsActionsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val served = mutableMapOf<String, ByteArray>()
    /**
     * Started when the test object is built, on a random port; base is built from that port, so it
     * must be declared after this.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = served[ex.requestURI.path]
            // A length of -1 tells HttpServer there is no body for the 404; a 200 sends the exact
            // byte count.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @Before
    fun setUp() {
        SettingsManager.init(context)
        SettingsManager.prootRootfsUrl = "$base/rootfs"
        SettingsManager.updateUrl = "$base/latest"
        // proot is the stand-in, put where an install would put it
        File("stubs/proot").copyTo(R2Runtime.prootBinary(context), overwrite = true).setExecutable(true)
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Builds a tar.gz whose root holds etc/os-release with ID set to the alias and serves it at
     * /rootfs/<alias>.tar.gz. Tests read os-release back to tell which rootfs is installed.
     */
    private fun serveRootfs(alias: String) {
        val dir = Files.createTempDirectory("rootfs").toFile()
        File(dir, "etc").mkdirs()
        File(dir, "etc/os-release").writeText("ID=$alias\n")
        // Written beside the temp directory, not inside it, so the archive does not include
        // itself.
        val archive = File(dir.parentFile, "${dir.name}.tar.gz")
        // -C with . archives the directory's contents rather than the directory, and tar must exit
        // with 0.
        assertEquals(0, ProcessBuilder("tar", "-czf", archive.path, "-C", dir.path, ".").start().waitFor())
        served["/rootfs/$alias.tar.gz"] = archive.readBytes()
    }

    @Test
    fun prootSetupFromTheServerMakesTheEnvironmentReady() = runBlocking {
        serveRootfs("debian")
        val ran = File(context.cacheDir, "custom-ran")
        // The command creates a marker file; finding the file afterwards shows the custom command
        // ran.
        SettingsManager.prootCustomCommand = "touch '${ran.path}'"
        val mode = mutableStateOf(ProotSetupMode.MANUAL)
        applyProotSetup(ProotInstaller.rootfsOptions.first { it.alias == "debian" }, context, mode)

        assertTrue(ProotInstaller.isEnvironmentReady(context))
        assertEquals("ID=debian\n", File(R2Runtime.prootRootfs(context), "etc/os-release").readText())
        assertTrue("manual mode runs the custom command", ran.isFile)
        assertTrue(SettingsManager.useProotMode)
        assertEquals("debian", SettingsManager.prootRootfsAlias)
        assertEquals("manual", SettingsManager.prootBuildMode)
    }

    @Test
    fun failedDownloadLeavesProotModeAndRootfsAsTheyWere() = runBlocking {
        val vm = SettingsViewModel()
        // Nothing is served for alpine yet, so enabling fails and PRoot mode stays off in both the
        // view model and SettingsManager.
        enableProotMode(context, vm, mutableStateOf("alpine"))
        assertFalse(vm.useProotMode.value)
        assertFalse(SettingsManager.useProotMode)

        serveRootfs("alpine")
        enableProotMode(context, vm, mutableStateOf("alpine"))
        assertTrue(SettingsManager.useProotMode)
        // the next rootfs is not on the server: the alpine one stays, and so does PRoot mode
        applyProotSetup(ProotInstaller.rootfsOptions.first { it.alias == "ubuntu" }, context, mutableStateOf(ProotSetupMode.AUTO))
        assertTrue(SettingsManager.useProotMode)
        assertTrue(ProotInstaller.isEnvironmentReady(context))
        assertEquals("ID=alpine\n", File(R2Runtime.prootRootfs(context), "etc/os-release").readText())
    }

    @Test
    fun updateCheckAgainstNewerEqualAndUnreachableServers() = runBlocking {
        // The tag's leading v is dropped, so v1.2.0 becomes version 1.2.0, and the same info is
        // published in available.
        served["/latest"] = """{"tag_name":"v1.2.0","html_url":"$base/release"}""".toByteArray()
        val info = UpdateManager.checkForUpdate(context)
        assertEquals("1.2.0", info?.version)
        assertEquals(info, UpdateManager.available.value)

        // Tag 1.0.0 is not newer, so available is cleared and the toast reports the latest
        // version.
        served["/latest"] = """{"tag_name":"1.0.0"}""".toByteArray()
        checkForUpdateAndToast(context)
        assertNull(UpdateManager.available.value)
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast())

        // With the server stopped the request cannot connect, and the toast reports a failed
        // check.
        server.stop(0)
        checkForUpdateAndToast(context)
        assertEquals("Update check failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearingTheCacheReportsTheBytesOfItsFiles() {
        File(context.cacheDir, "a/b").mkdirs()
        File(context.cacheDir, "a/b/one").writeBytes(ByteArray(1000))
        File(context.externalCacheDir, "two").writeBytes(ByteArray(234))
        val result = AppCacheCleaner.clearAppCache(context)
        // 1000 bytes nested in cacheDir plus 234 in externalCacheDir make 1234, so nested files
        // and both directories are counted.
        assertEquals(1234L, result.freedBytes)
        assertTrue(result.sharedCacheCleared)
        // isNullOrEmpty accepts both a removed directory, whose listing is null, and an emptied
        // one.
        assertTrue(context.cacheDir.listFiles().isNullOrEmpty())
    }
}
