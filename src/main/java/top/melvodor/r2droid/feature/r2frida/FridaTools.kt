/*
 * Keeps the state behind the r2frida tool tabs and runs their r2 commands: a memory value search
 * narrowed by re-reading each hit, value writes and a 100 ms freeze loop, function traces polled
 * from the trace log, and script editor tabs with undo. Commands go through R2PipeManager and
 * throw on failure. `work` launches them in the view model's scope, sets `busy` while they run and
 * puts any exception's message in `message`, which every tab shows. Search values travel as
 * little-endian hexpairs made by `encode` and read back by `decode`, with widths from `size`. The
 * freeze and monitor loops are single jobs that run only while they have something to do.
 */
package top.melvodor.r2droid.feature.r2frida

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import top.melvodor.r2droid.feature.plugin.runFridaScript
import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult
import top.melvodor.r2droid.feature.r2frida.data.MonitorInstance
import top.melvodor.r2droid.util.R2PipeManager

/** The memory search, monitors and script editor state of an r2frida session. */
class FridaTools(private val vm: R2FridaViewModel) {
    /**
     * viewModelScope is cancelled when the view model is cleared, which also ends the freeze and
     * monitor loops.
     */
    private val scope = vm.viewModelScope
    /**
     * One editor tab. `undo` and `redo` are stacks of whole earlier texts, with the most recent
     * text last.
     */
    class ScriptTab(name: String, text: String = "") {
        var name by mutableStateOf(name)
        var text by mutableStateOf(text)
        val undo = mutableStateListOf<String>()
        val redo = mutableStateListOf<String>()
    }

    /**
     * True while a `work` block runs. The search and run buttons are disabled by it.
     */
    var busy by mutableStateOf(false)
    var message by mutableStateOf<String?>(null)

    // Memory search
    var valueType by mutableStateOf("int")
    /**
     * The most hits `newSearch` keeps. The search tab offers 10, 50000 or any positive custom
     * number.
     */
    var limit by mutableStateOf(10)
    /**
     * Bases of the chosen mappings, as the hex strings held in FridaMapping.base.
     */
    var selectedRegions by mutableStateOf<Set<String>>(emptySet())
    /**
     * (start, size) pairs. Together with the selected regions they bound which hits are kept; when
     * there are none at all, every hit is kept.
     */
    var customRanges by mutableStateOf<List<Pair<Long, Long>>>(emptyList())
    var results by mutableStateOf<List<FridaSearchResult>>(emptyList())
    /**
     * Keyed by address. Each entry holds the value and type that the freeze loop writes again.
     */
    var frozen by mutableStateOf<Map<String, FridaSearchResult>>(emptyMap())
    private var freezeJob: Job? = null

    /**
     * Each call launches its own coroutine. `message` is cleared at the start, so only the latest
     * failure shows, including those from `check` and from `getOrThrow`.
     */
    private fun work(block: suspend () -> Unit) = scope.launch {
        busy = true
        message = null
        try { block() } catch (e: Exception) { message = e.message } finally { busy = false }
    }

    private suspend fun r2(cmd: String) = R2PipeManager.execute(cmd).getOrThrow()

    /**
     * Searches memory for the encoded hexpairs (`:/xj`) and keeps the hits inside the chosen
     * ranges, up to `limit`. Each hit stores the value decoded from what was searched.
     */
    fun newSearch(text: String) = work {
        // When the text is no number, `encode` has already set the message, so the block just
        // ends.
        val hex = encode(valueType, text) ?: return@work
        // Selected mappings become (base, size) pairs and are joined with the custom ranges.
        val ranges = vm.mappings.value.filter { it.base in selectedRegions }.map { num(it.base) to it.size } + customRanges
        val a = JSONArray(r2(":/xj $hex").trim().ifEmpty { "[]" })
        // Normalizes the typed text. For example, "0x10" searched as int is stored as "16".
        val value = decode(valueType, hex)
        // A hit x lies in a range when x >= start and x - start < size. With start 0x1000 and size
        // 0x100, 0x10ff is kept and 0x1100 is not. The filter runs before `take`, so `limit`
        // counts only kept hits.
        results = (0 until a.length()).map { a.getJSONObject(it).getString("address") }
            .filter { s -> ranges.isEmpty() || num(s).let { x -> ranges.any { x >= it.first && x - it.first < it.second } } }
            .take(limit).map { FridaSearchResult(it, value, valueType) }
    }

    /** Keeps the results whose value now passes [test] (old, new), with their new values. */
    fun refine(test: (Double, Double) -> Boolean) = work {
        // Reads size(type) bytes at each hit as hexpairs (`p8`) and decodes them. A failing read
        // throws out of the map, so `results` stays unchanged and `work` shows the error.
        results = results.mapNotNull { r ->
            val now = decode(r.type, r2("p8 ${size(r.type)} @ ${r.address}").trim())
            // The kept copy carries the new value, so the next refine compares against this read.
            r.copy(value = now).takeIf { test(r.value.toDouble(), now.toDouble()) }
        }
    }

    /** `==`, `!=`, `>`, `>=`, `<` or `<=` before a number, or the number alone. */
    fun refineByExpression(expr: String) {
        // The operator is optional. With none, the `else` branch tests equality. For example, " >=
        // 0x10 " gives ">=" and 16.0.
        val m = Regex("\\s*(==|!=|>=|<=|>|<)?\\s*(\\S+)\\s*").matchEntire(expr)
        // An operand that `parse` rejects only sets the message; no refine runs.
        val v = m?.groupValues?.get(2)?.let(::parse)?.toDouble() ?: run { message = "Bad expression: $expr"; return }
        // The old value is ignored: every hit is tested against v alone.
        refine { _, x ->
            when (m.groupValues[1]) { "!=" -> x != v; ">" -> x > v; ">=" -> x >= v; "<" -> x < v; "<=" -> x <= v; else -> x == v }
        }
    }

    fun write(targets: List<FridaSearchResult>, text: String) = work {
        // Every target gets the same text, and `parse` does not depend on the type. So `encode`
        // either fails at the first target, before any `wx`, or succeeds for all of them.
        val done = targets.map { writeValue(it.copy(value = text)) ?: return@work }.associateBy { it.address }
        // Results and frozen entries at a written address take the new value, so the freeze loop
        // goes on writing the new one.
        results = results.map { done[it.address] ?: it }
        frozen = frozen.mapValues { done[it.key] ?: it.value }
    }

    /**
     * Returns the result with the value as the written bytes read back, or null when `r.value` is
     * no number.
     */
    private suspend fun writeValue(r: FridaSearchResult): FridaSearchResult? {
        val hex = encode(r.type, r.value) ?: return null
        r2("wx $hex @ ${r.address}")
        return r.copy(value = decode(r.type, hex))
    }

    /**
     * Monitors and script tabs are left as they are.
     */
    fun reset() {
        results = emptyList()
        frozen = emptyMap()
        freezeJob?.cancel(); freezeJob = null
    }

    /** Frozen values are written again every 100 ms until unfrozen. */
    fun toggleFreeze(address: String, type: String) {
        // Only an address among the current results can be toggled. The frozen entry is that
        // result with the given type.
        val r = results.find { it.address == address } ?: return
        frozen = if (address in frozen) frozen - address else frozen + (address to r.copy(type = type))
        // Emptying the map cancels the loop. The first freeze starts it, and later toggles reuse
        // the running job, which reads `frozen` again on each pass.
        if (frozen.isEmpty()) { freezeJob?.cancel(); freezeJob = null }
        else if (freezeJob == null) freezeJob = scope.launch {
            while (isActive) {
                // Failures are swallowed, so one unwritable address does not stop the loop for the
                // others.
                frozen.values.forEach { runCatching { writeValue(it) } }
                delay(100)
            }
        }
    }

    /**
     * Byte width per type. "int", "float" and any other name use 4.
     */
    fun size(type: String) = when (type) { "byte" -> 1; "short" -> 2; "long", "double" -> 8; else -> 4 }

    /**
     * A 0x prefix reads as unsigned 64-bit hex, so 0xffffffffffffffff becomes -1. Otherwise the
     * text is read as a Long, and failing that as a Double.
     */
    private fun parse(s: String): Number? =
        if (s.startsWith("0x")) s.substring(2).toULongOrNull(16)?.toLong() else s.toLongOrNull() ?: s.toDoubleOrNull()

    /** [text] as little-endian hexpairs of [type], or null (with a message) when it is no number. */
    fun encode(type: String, text: String): String? {
        val v = parse(text.trim()) ?: run { message = "Not a number: $text"; return null }
        // Always 8 bytes, low byte first, so taking size(type) bytes truncates. For example, short
        // 300 is 2c 01 00 …, which gives "2c01".
        val b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        // float and double store their IEEE bits. Every other type stores the value as a Long, so
        // 1.5 written as int becomes 1.
        when (type) { "float" -> b.putFloat(v.toFloat()); "double" -> b.putDouble(v.toDouble()); else -> b.putLong(v.toLong()) }
        return b.array().take(size(type)).joinToString("") { "%02x".format(it) }
    }

    fun decode(type: String, hex: String): String {
        // Pads the bytes with zeros to 8 so every getter has enough to read from position 0. For
        // example, int "ffffffff" decodes to -1, since the reads are signed.
        val b = ByteBuffer.wrap(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray().copyOf(8)).order(ByteOrder.LITTLE_ENDIAN)
        return when (type) {
            "byte" -> b.get().toString(); "short" -> b.short.toString(); "int" -> b.int.toString()
            "float" -> b.float.toString(); "double" -> b.double.toString(); else -> b.long.toString()
        }
    }

    /**
     * Throws NumberFormatException on text that is not hex; inside `work` this becomes the
     * message.
     */
    private fun num(s: String) = s.removePrefix("0x").toULong(16).toLong()

    // Monitors: a trace (`:dt`) each, its events from the trace log (`:dtlj`)
    var monitors by mutableStateOf<List<MonitorInstance>>(emptyList())
    private var monitorJob: Job? = null

    /**
     * Applies f to the current copy with m's id, not to m itself, so changes made since m was
     * captured are kept.
     */
    private fun update(m: MonitorInstance, f: (MonitorInstance) -> MonitorInstance) {
        monitors = monitors.map { if (it.id == m.id) f(it) else it }
    }

    fun addMonitor(target: String) {
        // The id comes from System.nanoTime. Targets are trimmed, blank ones are ignored and
        // duplicates are allowed.
        if (target.isNotBlank()) monitors = monitors + MonitorInstance(System.nanoTime(), target.trim())
    }

    fun startMonitor(m: MonitorInstance) = work {
        // r2frida's "Cannot resolve" answer becomes an IllegalStateException whose text is the
        // answer, and the monitor stays stopped.
        r2(":dt ${m.target}").let { check(!it.startsWith("Cannot resolve")) { it.trim() } }
        update(m) { it.copy(isRunning = true) }
        // One poll loop serves every running monitor.
        if (monitorJob == null) monitorJob = scope.launch {
            while (monitors.any { it.isRunning }) {
                // A failing or unreadable log read counts as no events.
                val log = runCatching { JSONArray(r2(":dtlj").trim().ifEmpty { "[]" }) }.getOrNull()
                if (log != null && log.length() > 0) {
                    // Clears the log after reading, so the next read returns only new events.
                    runCatching { r2(":dtl-") }
                    val lines = (0 until log.length()).map { log.get(it).toString() }
                    // A line goes to every running monitor whose target text appears in it, so one
                    // line can land in several monitors.
                    monitors = monitors.map { mi -> if (mi.isRunning) mi.copy(events = mi.events + lines.filter { mi.target in it }) else mi }
                }
                delay(500)
            }
            // Cleared once no monitor runs, so the next start launches a new loop.
            monitorJob = null
        }
    }

    fun stopMonitor(m: MonitorInstance) = work {
        // Removes the trace with `:dt-`. If the command fails, the monitor stays marked running.
        r2(":dt- ${m.target}")
        update(m) { it.copy(isRunning = false) }
    }

    fun removeMonitor(m: MonitorInstance) {
        // The stop is only launched here. By the time its `update` runs, the id is gone and
        // nothing changes.
        if (m.isRunning) stopMonitor(m)
        monitors = monitors.filter { it.id != m.id }
    }

    fun setFilter(m: MonitorInstance, filter: String) = update(m) { it.copy(filter = filter) }

    fun clearEvents(m: MonitorInstance) = update(m) { it.copy(events = emptyList()) }

    // Script editor: files in the scripts dir, run through `:. <file>`
    val tabs = mutableStateListOf(ScriptTab("script.js"))
    var tabIndex by mutableStateOf(0)
    /**
     * The last script run's output text.
     */
    var output by mutableStateOf("")

    /**
     * Clamps the index so an out-of-range `tabIndex` still yields a tab. `closeTab` never leaves
     * `tabs` empty.
     */
    val tab get() = tabs[tabIndex.coerceIn(tabs.indices)]

    /**
     * Creates the directory when it is missing.
     */
    fun scriptsDir(context: Context) = File(context.filesDir, "scripts").apply { mkdirs() }

    /**
     * Each change pushes the previous text, so every keystroke is an undo step. A new edit drops
     * the redo stack.
     */
    fun edit(text: String) {
        tab.undo.add(tab.text); tab.redo.clear(); tab.text = text
    }

    /**
     * Does nothing and returns null when the stack is empty. `redo` mirrors it.
     */
    fun undo() = tab.undo.removeLastOrNull()?.let { tab.redo.add(tab.text); tab.text = it }

    fun redo() = tab.redo.removeLastOrNull()?.let { tab.undo.add(tab.text); tab.text = it }

    /**
     * The default name counts the tabs: with two open, the new one is script3.js. Names may
     * repeat.
     */
    fun newTab(name: String = "script${tabs.size + 1}.js", text: String = "") {
        tabs.add(ScriptTab(name, text)); tabIndex = tabs.lastIndex
    }

    fun open(file: File) = newTab(file.name, file.readText())

    /**
     * Overwrites any script with that name and renames the current tab to it.
     */
    fun save(context: Context, name: String) {
        File(scriptsDir(context), name).writeText(tab.text); tab.name = name
    }

    /**
     * Example: with tabs A, B, C and C selected (index 2), closing A gives index 1, still C.
     * Closing the selected tab keeps its index, which then points at the next tab or is clamped to
     * the new last one. Closing the only tab opens a fresh script.js.
     */
    fun closeTab(i: Int) {
        tabs.removeAt(i)
        if (i < tabIndex) tabIndex--
        if (tabs.isEmpty()) newTab("script.js")
        tabIndex = tabIndex.coerceIn(tabs.indices)
    }

    fun runScript(context: Context) {
        // The text is written to the cache dir under the tab's name on the calling thread. The
        // saved script file is not used.
        val f = File(context.cacheDir, tab.name).apply { writeText(tab.text) }
        // The output replaces the previous output; a failure goes to `message` instead.
        work { output = runFridaScript(f).getOrThrow() }
    }
}
