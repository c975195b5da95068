/*
 * Widens a multi-select range to the whole function holding its start address. It runs `afij`
 * through R2PipeManager, reads the first entry's addr and realsz, and clips the end to the last
 * loaded disassembly line in that range. It then writes the new range to _multiSelectState; empty
 * output, no snapshot or a parse error leaves the selection unchanged.
 */
package top.melvodor.r2droid.feature.disasm

import android.util.Log
import org.json.JSONArray
import top.melvodor.r2droid.util.R2PipeManager

/** Extend selection to the full function containing startAddr.
 *  Uses `afij` to get the real function size. */
suspend fun DisasmViewModel.extendSelectionToFunction(state: MultiSelectState) {
    val cmd = "afij @ ${state.startAddr}"
    Log.d("DisasmMS", "extendToFunction: cmd=$cmd")
    // A failed call falls back to an empty array, which the else branch handles.
    val raw = R2PipeManager.executeJson(cmd).getOrDefault("[]")
    Log.d("DisasmMS", "extendToFunction: output=$raw")

    try {
        val arr = JSONArray(raw)
        if (arr.length() > 0) {
            val obj = arr.getJSONObject(0)
            val funcStart = obj.getLong("addr")
            val realSz = obj.getLong("realsz")
            val funcEnd = funcStart + realSz
            Log.d(
                "DisasmMS",
                "extendToFunction: funcStart=0x${funcStart.toString(16)} size=$realSz end=0x${funcEnd.toString(16)}"
            )

            // Snap end to the actual last instruction within this function range
            val snap = disasmDataManager?.snapshot ?: run {
                Log.d("DisasmMS", "extendToFunction: snapshot is null"); return
            }
            val funcInstrs = snap.filter { it.addr >= funcStart && it.addr < funcEnd }
            Log.d("DisasmMS", "extendToFunction: ${funcInstrs.size} instrs in range")
            // The end is exclusive: addr 0x1000 with realsz 0x20 gives 0x1020, so with no loaded
            // line inside, 0x101f is used.
            val lastAddr = funcInstrs.lastOrNull()?.addr ?: (funcEnd - 1)
            Log.d("DisasmMS", "extendToFunction: lastAddr=0x${lastAddr.toString(16)}")
            _multiSelectState.value = state.copy(startAddr = funcStart, endAddr = lastAddr)
        } else {
            Log.d("DisasmMS", "extendToFunction: afij returned empty array")
        }
    } catch (e: Exception) {
        Log.e("DisasmMS", "extendToFunction: error", e)
    }
}
