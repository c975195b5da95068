/*
 * Holds and loads the lists shown by the r2frida tabs of a session. Each load sends one r2frida
 * JSON command through R2PipeManager, maps every array element to a row and publishes the rows in
 * `lists` at that tab's index; a failed command or unreadable JSON publishes an empty list. Module
 * commands get the selected module appended, and selecting a module clears those tabs so they load
 * again. Export and custom-function names can be demangled in a second r2 call. A saved project's
 * script can also be replayed at the address where its binary is mapped.
 */
package top.melvodor.r2droid.feature.r2frida

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository
import top.melvodor.r2droid.feature.r2frida.data.FridaItem
import top.melvodor.r2droid.feature.r2frida.data.FridaMapping
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

/**
 * The r2frida tabs of a frida:// session (R2FridaTabLoader's indices): each list is read with an r2frida
 * command, the module tabs (entries, exports, strings, symbols, sections) for [module] (null: the main module).
 */
class R2FridaViewModel(private val context: Context) : ViewModel() {
    /** `:ij`, null until loaded or when r2frida gives none. */
    val overview = MutableStateFlow<JSONObject?>(null)
    /**
     * The raw mappings behind the memory search's region picker and ranges. A failed load leaves
     * them unchanged.
     */
    val mappings = MutableStateFlow<List<FridaMapping>>(emptyList())
    /** Rows of each list tab by tab index; null until loaded. */
    val lists = List(10) { MutableStateFlow<List<FridaItem>?>(null) }
    /**
     * Filter text per tab index; only indices 1, 2 and 4 to 9 have setters here.
     */
    val searchQueries = List(10) { MutableStateFlow("") }
    val module = MutableStateFlow<String?>(null)
    val autoDemangleExports = MutableStateFlow(false)
    val autoDemangleCustomFunctions = MutableStateFlow(false)
    /**
     * Created on first use and kept for the view model's life. Its coroutines run in this view
     * model's scope.
     */
    val tools by lazy { FridaTools(this) }

    fun updateLibrariesSearchQuery(query: String) { searchQueries[1].value = query }
    fun updateMappingsSearchQuery(query: String) { searchQueries[2].value = query }
    fun updateEntriesSearchQuery(query: String) { searchQueries[4].value = query }
    fun updateExportsSearchQuery(query: String) { searchQueries[5].value = query }
    fun updateStringsSearchQuery(query: String) { searchQueries[6].value = query }
    fun updateSymbolsSearchQuery(query: String) { searchQueries[7].value = query }
    fun updateSectionsSearchQuery(query: String) { searchQueries[8].value = query }
    fun updateCustomFunctionsSearchQuery(query: String) { searchQueries[9].value = query }

    /**
     * Reloads at once so the switch takes effect. The custom-function setter below works the same
     * way.
     */
    fun setAutoDemangleExports(enabled: Boolean) {
        autoDemangleExports.value = enabled
        viewModelScope.launch { loadExports() }
    }

    fun setAutoDemangleCustomFunctions(enabled: Boolean) {
        autoDemangleCustomFunctions.value = enabled
        viewModelScope.launch { loadCustomFunctions() }
    }

    /** The module tabs show [name]'s lists from now on. */
    fun selectModule(name: String) {
        // Indices 4 to 8 are the module tabs. Custom functions (9) do not depend on the module and
        // keep their rows.
        module.value = name
        for (i in 4..8) lists[i].value = null
    }

    suspend fun loadOverview() {
        // A failure or invalid JSON leaves the overview null.
        overview.value = R2PipeManager.executeJson(":ij").mapCatching { JSONObject(it) }.getOrNull()
    }

    suspend fun loadLibraries() = load(1, ":ilj") { FridaItem(getString("name"), getString("base"), optString("path")) }

    suspend fun loadMappings() {
        // On failure only the tab is emptied, so `mappings` keeps its last rows.
        val rows = rows(":dmj") {
            FridaMapping(getString("base"), getLong("size"), optString("protection"), optJSONObject("file")?.optString("path"))
        } ?: return run { lists[2].value = emptyList() }
        mappings.value = rows
        // The name is the mapped file's path, or empty when the mapping has no file. The info is
        // the protection followed by the size.
        lists[2].value = rows.map { FridaItem(it.filePath.orEmpty(), it.base, "${it.protection} ${it.size}") }
    }

    /**
     * With module "libfoo.so" selected the command is ":iej libfoo.so"; with none it takes no
     * argument.
     */
    suspend fun loadEntries() = load(4, ":iej" + arg()) { FridaItem(getString("name"), getString("address"), optString("moduleName")) }

    suspend fun loadExports() =
        load(5, ":iEj" + arg(), autoDemangleExports.value) { FridaItem(getString("name"), getString("address"), optString("type")) }

    suspend fun loadStrings() = load(6, ":izj" + arg()) { FridaItem(getString("string"), getString("address")) }

    suspend fun loadSymbols() = load(7, ":isj" + arg()) { FridaItem(getString("name"), getString("address"), optString("type")) }

    suspend fun loadSections() = load(8, ":iSj" + arg()) { FridaItem(getString("name"), getString("address"), optString("size")) }

    /** Functions defined in the session (`af`, or a saved project applied to it). */
    suspend fun loadCustomFunctions() = load(9, "aflj", autoDemangleCustomFunctions.value) {
        // `aflj` gives `addr` as a number, shown as lowercase hex; for example, 4198400 becomes
        // 0x401000.
        FridaItem(getString("name"), "0x%x".format(getLong("addr")), optString("size"))
    }

    /**
     * Runs a saved project's script in the session with each `@ address` moved from the binary's own load
     * address (its `baddr` in r2) to [base], the mapping's base where it is loaded.
     */
    suspend fun applySavedProject(scriptPath: String, base: String) {
        // The binary the saved project belongs to is read with a one-shot r2 `ij` run on the IO
        // dispatcher.
        val file = SavedProjectRepository(context).getBinaryPath(scriptPath)
        val info = withContext(Dispatchers.IO) { R2Runtime.runOnce(context, listOf("-2", "-q", "-c", "ij", file)) }
        // Example: base 0x7000000000 and baddr 0x100000 give a delta of 0x6fffff00000. A line
        // ending in "@ 0x100400" is then run at 0x7000000400.
        val delta = java.lang.Long.decode(base) - JSONObject(info).getJSONObject("bin").getLong("baddr")
        // Blank lines and # comments are skipped. Only an `@` address at the very end of a line is
        // moved, and each command's result is ignored.
        File(scriptPath).readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
            R2PipeManager.execute(line.replace(Regex("""@\s*(0x[0-9a-fA-F]+|\d+)\s*$""")) {
                "@ 0x%x".format(java.lang.Long.decode(it.groupValues[1]) + delta)
            })
        }
        // Reloads the function list so the project's functions show.
        loadCustomFunctions()
    }

    /**
     * Prefixes the module with a space so it appends straight onto a command.
     */
    private fun arg() = module.value?.let { " $it" }.orEmpty()

    private suspend fun <T> rows(cmd: String, row: JSONObject.() -> T): List<T>? =
        R2PipeManager.executeJson(cmd).mapCatching { out ->
            val a = JSONArray(out)
            // `row` runs with each element as its receiver, so a missing required key throws and
            // the whole list becomes null.
            List(a.length()) { a.getJSONObject(it).row() }
        }.getOrNull()

    /** Fills tab [tab] from [cmd]; with [demangle], C++ names are demangled by r2 (`iD cxx`). */
    private suspend fun load(tab: Int, cmd: String, demangle: Boolean = false, row: JSONObject.() -> FridaItem) {
        var items = rows(cmd, row) ?: emptyList()
        // Only names with the C++ `_Z` prefix are sent to r2.
        val mangled = items.filter { it.name.startsWith("_Z") }
        if (demangle && mangled.isNotEmpty()) {
            // Each answer ends at a "--" line, as r2 prints nothing for a name it cannot demangle.
            val names = R2PipeManager.execute(mangled.joinToString(";") { "iD cxx ${it.name};?e --" }).getOrNull()
                ?.split(Regex("(?m)^--$"))?.map { it.trim() }
            // Example: two names whose output is "f()\n--\n\n--\n" split into "f()", "" and "".
            // `zip` drops the trailing piece, and the blank answer keeps the second name mangled.
            val map = mangled.zip(names.orEmpty()).filter { it.second.isNotBlank() }.associate { it.first.name to it.second }
            items = items.map { it.copy(name = map[it.name] ?: it.name) }
        }
        // Without `demangle`, the rows are published as r2frida returned them.
        lists[tab].value = items
    }
}
