/*
 * Turns each debugger action into r2 commands for the chosen backend and answers with the
 * registers read back afterwards. start, step and resume send their command through R2PipeManager,
 * ignore its reply and end in registers, so success only means a register dump parsed. A backend
 * that cannot do an action gets an UnsupportedOperationException failure, and no command is sent.
 */
package top.melvodor.r2droid.feature.debug.data

import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import top.melvodor.r2droid.util.R2PipeManager

/**
 * Debugs through r2: ESIL emulation (`ae*`, `ar`), r2's native debugger (`ood`, `d*`) or r2frida (`:d*`, in an
 * r2frida session only; it cannot single-step). Each action answers the registers after it, and fails when r2
 * gives none.
 */
class DebuggerRepository @Inject constructor() {
    suspend fun start(backend: DebugBackend, addr: Long): Result<Map<String, Long>> {
        when (backend) {
            DebugBackend.ESIL -> R2PipeManager.execute("aei; aeim; aeip @ $addr")
            DebugBackend.NATIVE_GDB -> R2PipeManager.execute("ood")
            DebugBackend.FRIDA -> if (!R2PipeManager.isR2FridaSession()) return unsupported()
        }
        return registers(backend)
    }

    suspend fun step(backend: DebugBackend, over: Boolean): Result<Map<String, Long>> {
        R2PipeManager.execute(
            when (backend) {
                DebugBackend.ESIL -> if (over) "aeso" else "aes"
                DebugBackend.NATIVE_GDB -> if (over) "dso" else "ds"
                DebugBackend.FRIDA -> return unsupported()
            }
        )
        return registers(backend)
    }

    suspend fun resume(backend: DebugBackend): Result<Map<String, Long>> {
        // resume sends :dc for r2frida without the session check that start makes.
        R2PipeManager.execute(when (backend) { DebugBackend.ESIL -> "aec"; DebugBackend.NATIVE_GDB -> "dc"; DebugBackend.FRIDA -> ":dc" })
        return registers(backend)
    }

    suspend fun stop(backend: DebugBackend) {
        when (backend) {
            // Undoes start's aeim and aei in reverse order; r2frida sends nothing here.
            DebugBackend.ESIL -> R2PipeManager.execute("aeim-; aei-")
            DebugBackend.NATIVE_GDB -> R2PipeManager.execute("oo")
            DebugBackend.FRIDA -> Unit
        }
    }

    /** `arj`/`drj` give name -> value; r2frida's `:drj` gives threads, each with its registers as hex in `context`. */
    private suspend fun registers(backend: DebugBackend) = R2PipeManager.executeJson(
        when (backend) { DebugBackend.ESIL -> "arj"; DebugBackend.NATIVE_GDB -> "drj"; DebugBackend.FRIDA -> ":drj" }
    ).mapCatching { json ->
        // Values past Long.MAX_VALUE are quoted first: org.json would read them as doubles.
        val v = JSONTokener(json.replace(Regex(":\\s*(\\d{19,})"), ":\"$1\"")).nextValue()
        // For r2frida, only the first thread's context is read.
        val o = if (v is JSONArray) v.getJSONObject(0).getJSONObject("context") else v as JSONObject
        // A value with a "0x" prefix parses as hex, any other value as decimal. Parsing goes
        // through ULong, so 64-bit values fit and wrap, e.g. "0xffffffffffffffff" gives -1. A
        // value that is neither hex nor decimal throws, and mapCatching turns that into a failure.
        o.keys().asSequence().associateWith { k ->
            o.get(k).toString().let { if (it.startsWith("0x")) it.substring(2).toULong(16) else it.toULong() }.toLong()
        }
    }

    private fun unsupported() = Result.failure<Map<String, Long>>(UnsupportedOperationException())
}
