/*
 * Checks SearchViewModel's string and hex searches against offsets found by scanning the bytes of
 * a copy of /bin/true, which setUp opens as an R2PipeManager session. search starts a query and
 * runs the main looper until isSearching clears, so the results have reached uiState. tearDown
 * closes every session so none carries into the next test.
 */
package top.melvodor.r2droid.feature.search

import top.melvodor.r2droid.installR2StandIn
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.melvodor.r2droid.SecurityApp
import top.melvodor.r2droid.feature.bininfo.BinInfoListsTest
import top.melvodor.r2droid.feature.search.data.SearchType
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app = ApplicationProvider.getApplicationContext<SecurityApp>()
    private lateinit var bytes: ByteArray

    @Before
    fun setUp() {
        installR2StandIn(app)
        val elf = File("/bin/true").copyTo(File(app.filesDir, "true.elf"), true)
        bytes = elf.readBytes()
        runBlocking { R2PipeManager.open(app, elf.path).getOrThrow() }
    }

    @After
    fun tearDown() = runBlocking {
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
    }

    /** Where [needle] stands in the file; the first load segment of /bin/true maps file offsets 1:1. */
    private fun offsets(needle: ByteArray) = (0..bytes.size - needle.size).filter { i -> needle.indices.all { bytes[i + it] == needle[it] } }

    private fun search(vm: SearchViewModel, type: SearchType, query: String): List<Long> {
        vm.search(type, query)
        // Fails the test if a search runs for more than 20 s, instead of hanging.
        val end = System.currentTimeMillis() + 20_000
        while (vm.uiState.value.isSearching) {
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Only the offsets are compared with the scan.
        return vm.uiState.value.results!!.map { it.offset }
    }

    @Test
    fun stringAndHexSearchFindTheirOffsetsAndABlankQueryIsRefused() {
        val vm = BinInfoListsTest.viewModel(SearchViewModel::class.java)
        assertEquals(offsets("GNU".toByteArray()).map { it.toLong() }, search(vm, SearchType.STRING, "GNU"))
        val hex = byteArrayOf(0x7f, 'E'.code.toByte(), 'L'.code.toByte(), 'F'.code.toByte())
        assertEquals(offsets(hex).map { it.toLong() }, search(vm, SearchType.HEX, "7f454c46"))

        // A blank query runs nothing: the last results stay and no search starts.
        val before = vm.uiState.value
        vm.search(SearchType.STRING, "  ")
        assertEquals(before, vm.uiState.value)
        // The last command run is still the hex search's /xj, which shows the blank query sent
        // nothing to r2.
        assertEquals("/xj 7f454c46", (R2PipeManager.state.value as R2PipeManager.State.Success).command)
    }
}
