/*
 * Works out the address range to disassemble, builds a DisasmDataManager for it and loads the
 * instructions around the cursor. Each fallback runs only while the range is still empty, meaning
 * maxAddr <= minAddr. Every loaded chunk bumps _disasmCacheVersion, and so does the end of the
 * first load, so the list redraws.
 */
package top.melvodor.r2droid.feature.disasm

import java.io.File
import org.json.JSONArray
import top.melvodor.r2droid.core.data.model.Section
import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager
import top.melvodor.r2droid.util.R2PipeManager

/**
 * Picks the disassembly range in order: executable sections, then any nonzero section, then
 * r2frida modules, then file length, then a 1 MB default.
 */
internal suspend fun DisasmViewModel.loadDisassembly(
    sections: List<Section>,
    currentFilePath: String?,
    currentOffset: Long
) {
    // Both bounds at zero mark that no range has been found yet.
    var minAddr = 0L
    var maxAddr = 0L

    if (sections.isNotEmpty()) {
        // Sections at vAddr 0 never count toward either bound.
        val nonZero = sections.filter { it.vAddr != 0L }
        // Any section whose permission string contains an x counts as executable.
        val exec = nonZero.filter { it.perm.contains("x") }
        if (exec.isNotEmpty()) {
            minAddr = exec.minOf { it.vAddr }
            // The end uses the larger of vSize and size, e.g. vAddr 0x1000, vSize 0x200, size
            // 0x400 ends at 0x1400.
            maxAddr = exec.maxOf { it.vAddr + maxOf(it.vSize, it.size) }
        } else if (nonZero.isNotEmpty()) {
            minAddr = nonZero.minOf { it.vAddr }
            maxAddr = nonZero.maxOf { it.vAddr + maxOf(it.vSize, it.size) }
        }
    }
    // Reached only in an r2frida session when the sections gave no range.
    if (maxAddr <= minAddr && R2PipeManager.isR2FridaSession()) {
        try {
            // A failed command or null output becomes an empty string, which then fails the '['
            // check below.
            val rawJsonOutput = R2PipeManager.execute(":dmj").getOrNull()?.trim() ?: ""
            val arrayStart = rawJsonOutput.indexOf('[')
            // Any text printed before the JSON array is cut off at the first '['.
            val cleanJson = if (arrayStart > 0) rawJsonOutput.substring(arrayStart) else rawJsonOutput
            if (cleanJson.startsWith("[")) {
                val arr = JSONArray(cleanJson)
                // fMin starts at Long.MAX_VALUE so the first counted module sets it, e.g. modules
                // at 0x7000 with size 0x100 and at 0x9000 with size 0x200 give 0x7000 to 0x9200.
                var fMin = Long.MAX_VALUE
                var fMax = 0L
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    // decode accepts "0x" hex strings. A bad base throws, which skips the whole
                    // module list.
                    val b = java.lang.Long.decode(obj.optString("base", "0"))
                    val s = obj.optLong("size", 0)
                    // Modules with a zero or negative base or size are left out.
                    if (b > 0 && s > 0) {
                        fMin = minOf(fMin, b)
                        fMax = maxOf(fMax, b + s)
                    }
                }
                // The module range is used only when at least one module counted.
                if (fMax > fMin && fMin != Long.MAX_VALUE) {
                    minAddr = fMin
                    maxAddr = fMax
                }
            }
        } catch (e: Exception) {}
    }
    // The range becomes 0 to the file's length in bytes; an empty file leaves the range empty,
    // which falls through to the last fallback.
    if (maxAddr <= minAddr && currentFilePath != null) {
        try {
            val file = File(currentFilePath)
            if (file.exists() && file.isFile) {
                minAddr = 0L
                maxAddr = file.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    if (maxAddr <= minAddr) {
        minAddr = 0L
        maxAddr = 0x100000L // 1MB fallback for disasm
    }

    // Create the DisasmDataManager
    val manager = DisasmDataManager(minAddr, maxAddr, disasmRepository)
    // Each loaded chunk bumps the version so the list redraws.
    manager.setOnChunkLoaded { _ ->
        _disasmCacheVersion.value += 1
    }
    // The manager is published before loading so the UI can bind to it at once.
    disasmDataManager = manager
    _disasmDataManagerState.value = manager

    // Load initial data around currentOffset
    disasmDataManager?.resetAndLoadAround(currentOffset)

    // Signal that data is ready by instantly triggering cacheVersion update
    _disasmCacheVersion.value += 1
}
