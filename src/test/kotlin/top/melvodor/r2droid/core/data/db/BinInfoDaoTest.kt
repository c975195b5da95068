/*
 * Exercises the Room DAOs behind the binary-info lists under Robolectric: it inserts rows, loads
 * them through their PagingSources, searches and clears. Each test instance gets a database from
 * DatabaseModule, which is closed after the test. rows runs one PagingSource load by hand, so
 * paging keys and row order are checked directly.
 */
package top.melvodor.r2droid.core.data.db

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.melvodor.r2droid.di.DatabaseModule

@RunWith(RobolectricTestRunner::class)
class BinInfoDaoTest {
    private val db = DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext())

    @After
    fun close() = db.close()

    private suspend fun <T : Any> PagingSource<Int, T>.rows(key: Int? = null, size: Int = 50): List<T> {
        // No key means a first-page Refresh, and a key means an Append from there. Here keys are
        // row offsets: key 2 with three symbols gives the third.
        val params: LoadParams<Int> = if (key == null) LoadParams.Refresh(null, size, false) else LoadParams.Append(key, size, false)
        // The cast fails the test if the load returned an error or invalid result instead of a
        // page.
        return (load(params) as PagingSource.LoadResult.Page).data
    }

    @Test
    fun symbolsPageSearchByNameOrRealnameAndClear() = runBlocking {
        val dao = DatabaseModule.provideSymbolDao(db)
        dao.insertAll(listOf(
            SymbolEntity(name = "main", type = "FUNC", vAddr = 0x1140, pAddr = 0x140, isImported = false, realname = null),
            SymbolEntity(name = "_ZN3app3runEv", type = "FUNC", vAddr = 0x1100, pAddr = 0x100, isImported = false, realname = "app::run()"),
            SymbolEntity(name = "imp.puts", type = "FUNC", vAddr = 0x1030, pAddr = 0x30, isImported = true, realname = "puts"),
        ))
        val first = dao.getPagingSource().rows(size = 2)
        // Page order is expected by vAddr upward: 0x1030 and 0x1100 here, then main at 0x1140 on
        // the next page.
        assertEquals(listOf("imp.puts", "_ZN3app3runEv"), first.map { it.name })
        // Only the id is generated, so copying id 1 in compares every other field.
        assertEquals(SymbolEntity(1, "imp.puts", "FUNC", 0x1030, 0x30, true, "puts"), first[0].copy(id = 1))
        assertEquals(listOf("main"), dao.getPagingSource().rows(key = 2).map { it.name })
        // Both pages together hold three distinct positive ids, so no row repeats or is lost
        // across the page boundary.
        assertEquals(3, (first + dao.getPagingSource().rows(key = 2)).map { it.id }.filter { it > 0 }.toSet().size)
        // "app::" appears only in a realname, so search covers realname as well as name.
        assertEquals(listOf("_ZN3app3runEv"), dao.search("app::").rows().map { it.name })
        assertEquals(listOf("main"), dao.search("mai").rows().map { it.name })
        dao.clearAll()
        assertEquals(emptyList<SymbolEntity>(), dao.getPagingSource().rows())
    }

    @Test
    fun otherTablesRoundTripSearchAndClear() = runBlocking {
        val strings = db.stringDao()
        val s = StringEntity(0x2004, "Hello, world", "ascii", ".rodata")
        strings.insertAll(listOf(StringEntity(0x2010, "usage: %s", "ascii", ".rodata"), s))
        assertEquals(listOf(s), strings.searchStrings("world").rows())
        assertEquals(2, strings.getPagingSource().rows().size)
        strings.clearAll()
        assertEquals(0, strings.getPagingSource().rows().size)

        val sections = db.sectionDao()
        val text = SectionEntity(0x1000, ".text", 0x1f0, 0x200, "-r-x", 0x400)
        sections.insertAll(listOf(SectionEntity(0x3000, ".data_x", 8, 8, "-rw-", 0x2000), text))
        // The one-row page holds .text at 0x1000, not .data_x at 0x3000, even though .data_x was
        // inserted first.
        assertEquals(listOf(text), sections.getPagingSource().rows(size = 1))
        // ESCAPE '\': an escaped _ matches only a literal underscore
        assertEquals(listOf(".data_x"), sections.search("a\\_").rows().map { it.name })

        val imports = db.importDao()
        imports.insertAll(listOf(ImportEntity(name = "puts", ordinal = 2, type = "FUNC", plt = 0), ImportEntity(name = "exit", ordinal = 1, type = "FUNC", plt = 0)))
        assertEquals(listOf("exit", "puts"), imports.getPagingSource().rows().map { it.name })
        assertEquals(ImportEntity(7, "puts", 2, "FUNC", 0), imports.search("pu").rows().single().copy(id = 7))

        val relocations = db.relocationDao()
        relocations.insertAll(listOf(RelocationEntity(name = "puts", type = "SET_64", vAddr = 0x4018, pAddr = 0x3018)))
        // A fresh database gives the first relocation id 1, so the expected value spells it out.
        assertEquals(RelocationEntity(1, "puts", "SET_64", 0x4018, 0x3018), relocations.search("put").rows().single())

        // REPLACE on the addr key: a second function at the same address overwrites the first
        val functions = db.functionDao()
        functions.insertAll(listOf(FunctionEntity(0x1100, "fcn.00001100", 16, 1, "void fcn()")))
        functions.insertAll(listOf(FunctionEntity(0x1100, "main", 64, 3, "int main(int argc)")))
        assertEquals(listOf(FunctionEntity(0x1100, "main", 64, 3, "int main(int argc)")), functions.getPagingSource().rows())
        // The replaced row's old name is gone, so a search for it finds nothing.
        assertEquals(emptyList<FunctionEntity>(), functions.search("fcn").rows())
    }
}
