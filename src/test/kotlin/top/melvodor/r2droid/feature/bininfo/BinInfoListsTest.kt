/*
 * Drives ProjectViewModel the way the screen does, against a copy of /bin/true, and checks each
 * bin-info list against what pyelftools reads from the same file. setUp copies the binary and
 * opens an r2 session through R2PipeManager before the view model is built. tearDown disconnects
 * every session so the next test starts with none. The test sends Initialize and RunAnalysis and
 * pumps the main looper with waitFor until the state is Success. It then fires every Load event
 * and reads each list straight from its paging source factory through rows. Last, the symbol table
 * is cleared to show that a plain load keeps the synced rows and only forceRefresh fetches them
 * again.
 */
package top.melvodor.r2droid.feature.bininfo

import top.melvodor.r2droid.installR2StandIn
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.melvodor.r2droid.SecurityApp
import top.melvodor.r2droid.feature.project.FunctionsPagingSourceFactory
import top.melvodor.r2droid.feature.project.ImportsPagingSourceFactory
import top.melvodor.r2droid.feature.project.ProjectEvent
import top.melvodor.r2droid.feature.project.ProjectUiState
import top.melvodor.r2droid.feature.project.ProjectViewModel
import top.melvodor.r2droid.feature.project.RelocationsPagingSourceFactory
import top.melvodor.r2droid.feature.project.SectionsPagingSourceFactory
import top.melvodor.r2droid.feature.project.StringsPagingSourceFactory
import top.melvodor.r2droid.feature.project.SymbolsPagingSourceFactory
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

/** Opens a copy of /bin/true in the r2 stand-in, as the app does, and reads it apart with pyelftools too. */
@RunWith(RobolectricTestRunner::class)
class BinInfoListsTest {
    private val app = ApplicationProvider.getApplicationContext<SecurityApp>()
    private lateinit var elf: File

    @Before
    fun setUp() {
        val r2 = installR2StandIn(app)
        // The copy gets a fixed name under filesDir and overwrite is true, so a file left by an
        // earlier run is replaced. The test later reads these same bytes to check string offsets.
        elf = File("/bin/true").copyTo(File(app.filesDir, "true.elf"), true)
        // getOrThrow makes a failed open fail setup at once, rather than leaving the view model
        // without a session.
        runBlocking { R2PipeManager.open(app, elf.path).getOrThrow() }
    }

    @After
    fun tearDown() = runBlocking {
        // disconnect is called until the session list is empty, so every session the test opened
        // is closed and none carries into the next test.
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
    }

    @Test
    fun listsHoldTheFileEntriesFilterAndRefresh() {
        // The view model comes from Hilt's view-model component, so it gets the same injected DAOs
        // as in the app; see viewModel below.
        val vm = viewModel(ProjectViewModel::class.java)
        vm.onEvent(ProjectEvent.Initialize)
        vm.onEvent(ProjectEvent.RunAnalysis("aa"))
        // The analysis runs on coroutines of the main looper, so waitFor must pump it; without
        // that the state would never leave its first value.
        waitFor { vm.uiState.value is ProjectUiState.Success }
        // The script prints one JSON object with the expected values for every list below. It
        // holds the non-zero address of each section, the sorted named dynamic symbols, and the
        // undefined ones among them as imports. It also holds the offsets of all RELA relocations
        // and the header's entry and machine.
        val elfInfo = JSONObject(python(
            "f = ELFFile(open(sys.argv[1], 'rb')); d = f.get_section_by_name('.dynsym')\n" +
            "print(json.dumps({'sections': {s.name: s['sh_addr'] for s in f.iter_sections() if s['sh_addr']},\n" +
            " 'symbols': sorted(s.name for s in d.iter_symbols() if s.name),\n" +
            " 'imports': sorted(s.name for s in d.iter_symbols() if s.name and s['st_shndx'] == 'SHN_UNDEF'),\n" +
            " 'relocs': sorted(r['r_offset'] for s in f.iter_sections() if s['sh_type'] == 'SHT_RELA' for r in s.iter_relocations()),\n" +
            " 'entry': f.header.e_entry, 'machine': f.header.e_machine}))"
        ))
        // binInfo is read only after Success, and the !! fails the test if analysis left it null.
        val binInfo = (vm.uiState.value as ProjectUiState.Success).binInfo!!
        assertEquals(elf.path, binInfo.core["file"])
        assertEquals(listOf(elfInfo.getLong("entry")), binInfo.entries)
        // A single-architecture ELF must give exactly one archs entry.
        assertEquals(1, binInfo.archs.size)

        for (event in listOf(ProjectEvent.LoadSections(), ProjectEvent.LoadSymbols(), ProjectEvent.LoadImports(),
            ProjectEvent.LoadRelocations(), ProjectEvent.LoadStrings(), ProjectEvent.LoadFunctions())) vm.onEvent(event)
        // The wait covers only the functions list and section syncing; the other lists are read
        // right after it.
        waitFor { (vm.uiState.value as ProjectUiState.Success).functions != null && !vm.sectionsSyncing.value }

        val sections = elfInfo.getJSONObject("sections")
        // Sections at address 0 are dropped on both sides: the script keeps only a non-zero
        // sh_addr, and the filter drops rows with vAddr 0. Both maps then hold the same
        // name-to-address pairs.
        assertEquals(sections.keys().asSequence().associateWith { sections.getLong(it) },
            rows(SectionsPagingSourceFactory("", vm)).filter { it.vAddr != 0L }.associate { it.name to it.vAddr })
        // realname is compared because name can carry a prefix such as sym.imp., as the filter
        // check below shows. The !! needs every symbol row to have a realname.
        assertEquals(names(elfInfo, "symbols"), rows(SymbolsPagingSourceFactory("", vm)).map { it.realname!! }.sorted())
        assertEquals(names(elfInfo, "imports"), rows(ImportsPagingSourceFactory("", vm)).map { it.name }.sorted())
        val relocs = elfInfo.getJSONArray("relocs")
        // Both sides are sorted offsets, so the table's row order does not matter; on the Python
        // side only RELA sections count.
        assertEquals((0 until relocs.length()).map { relocs.getLong(it) }, rows(RelocationsPagingSourceFactory("", vm)).map { it.vAddr }.sorted())
        // Each string stands in the file where its section maps it.
        val bytes = elf.readBytes()
        val strings = rows(StringsPagingSourceFactory("", vm))
        assertTrue(strings.size > 10)
        for (s in strings) {
            // A string's file offset is its distance into its section plus the section's pAddr,
            // read from a sections list filtered by the section's name. Example: a string at vAddr
            // 0x2010 in a section at 0x2000 with pAddr 0x1000 sits at file offset 0x1010. The
            // string's encoded byte count, not its char count, gives the span that is compared.
            val offset = (s.vAddr - sections.getLong(s.section)).toInt() + rows(SectionsPagingSourceFactory(s.section, vm)).first().pAddr.toInt()
            assertEquals(s.string, String(bytes, offset, s.string.toByteArray().size))
        }
        val functions = rows(FunctionsPagingSourceFactory("", vm))
        // The entry point from the ELF header must be among the analysed functions' addresses.
        assertTrue(functions.any { it.addr == elfInfo.getLong("entry") })

        // A filter narrows the list to the matching names.
        val aborts = rows(SymbolsPagingSourceFactory("abort", vm))
        // The filter is applied inside the paging source, so rows holds only matches. abort gives
        // exactly one symbol, and one function under its import name.
        assertEquals(listOf("abort"), aborts.map { it.realname })
        assertEquals(listOf("sym.imp.abort"), rows(FunctionsPagingSourceFactory("abort", vm)).map { it.name })

        // A load keeps what is synced; only a refresh reloads the table.
        runBlocking { vm.symbolDao.clearAll() }
        vm.onEvent(ProjectEvent.LoadSymbols())
        waitFor { !vm.symbolsSyncing.value }
        // A load without forceRefresh left the table empty, so it did not fetch the symbols again.
        assertEquals(0, rows(SymbolsPagingSourceFactory("", vm)).size)
        vm.onEvent(ProjectEvent.LoadSymbols(forceRefresh = true))
        // The flag is checked before the looper is pumped, so onEvent must set it synchronously.
        assertTrue(vm.symbolsSyncing.value)
        waitFor { !vm.symbolsSyncing.value }
        // After the refresh the table holds as many rows as pyelftools found named dynamic
        // symbols.
        assertEquals(names(elfInfo, "symbols").size, rows(SymbolsPagingSourceFactory("", vm)).size)
    }

    /**
     * Turns the JSON array under key into a list of strings, in the script's sorted order.
     */
    private fun names(o: JSONObject, key: String) = o.getJSONArray(key).let { a -> (0 until a.length()).map { a.getString(it) } }

    /**
     * Loads one refresh page of up to 10,000 rows with placeholders off, so each list here is read
     * whole as one page. The cast fails the test if the source returns an error or an invalid
     * result.
     */
    private fun <T : Any> rows(factory: () -> PagingSource<Int, T>) = runBlocking {
        (factory().load(PagingSource.LoadParams.Refresh(null, 10_000, false)) as PagingSource.LoadResult.Page).data
    }

    private fun python(script: String): String {
        // /usr/bin/python3 gets the ELF path as sys.argv[1]. The prefix imports sys, json and
        // ELFFile for every script.
        val p = ProcessBuilder("/usr/bin/python3", "-c", "import sys, json\nfrom elftools.elf.elffile import ELFFile\n$script", elf.path).start()
        // stdout is read to its end before waiting on the process, and a non-zero exit status
        // fails the test.
        return p.inputStream.bufferedReader().readText().also { assertEquals(0, p.waitFor()) }
    }

    /** Runs the main looper, where the view model's coroutines run, until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // The 30 s limit makes a state that never arrives fail the assertion instead of hanging
        // the run.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            // idle runs every task queued on the main looper; the short sleep then lets work on
            // other threads post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    companion object {
        /** A view model as hiltViewModel() gets it: from the view-model component's map. */
        fun <T : ViewModel> viewModel(type: Class<T>): T {
            val app = ApplicationProvider.getApplicationContext<SecurityApp>()
            // The component is built as Hilt does for a screen: from the activity component of the
            // app's generated component, with a fresh SavedStateHandle and a retained lifecycle.
            val component = app.generatedComponent().activityComponent().viewModelComponentBuilder
                .savedStateHandle(SavedStateHandle()).viewModelLifecycle(RetainedLifecycleImpl()).build()
            // The map is keyed by view-model class, and the !! fails if the class has no Hilt
            // factory in it.
            return type.cast((component as HiltViewModelFactory.ViewModelFactoriesEntryPoint).hiltViewModelMap[type]!!.get())
        }
    }
}
