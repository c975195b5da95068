/*
 * Runs r2 commands through the data source and turns their JSON replies into model objects. Every
 * array query goes through array, which turns a failed command or an unparsable reply into an
 * empty list. Callers therefore see no results rather than an error. rows flattens one JSON object
 * into label/value pairs for display.
 */
package top.melvodor.r2droid.feature.disasm.data

import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import top.melvodor.r2droid.core.data.model.DisasmInstruction
import top.melvodor.r2droid.core.data.model.FunctionVariable
import top.melvodor.r2droid.core.data.model.InstructionDetail
import top.melvodor.r2droid.core.data.model.Xref
import top.melvodor.r2droid.core.data.model.XrefWithDisasm
import top.melvodor.r2droid.core.data.model.XrefsData
import top.melvodor.r2droid.core.data.source.R2DataSource

class DisasmRepository @Inject constructor(private val r2DataSource: R2DataSource) {
    /** [count] instructions from [addr] (`pdj`), or those in [count] bytes from it (`pDj`) when [bytes]. */
    suspend fun getDisassembly(addr: Long, count: Long, bytes: Boolean = false): List<DisasmInstruction> =
        array(if (bytes) "pDj $count @ $addr" else "pdj $count @ $addr").map { DisasmInstruction.fromJson(it) }

    /**
     * axfj lists references from the address, and axtj lists those to it.
     */
    suspend fun getXrefs(addr: Long) = XrefsData(xrefs("axfj @ $addr"), xrefs("axtj @ $addr"))

    /** References to the function that holds [addr]. */
    suspend fun getFunctionXrefs(addr: Long): List<XrefWithDisasm> =
        array("afij @ $addr").firstOrNull()?.let { xrefs("axtj @ ${it.getLong("addr")}") } ?: emptyList()

    /** `afij` as label/value rows. */
    suspend fun getFunctionInfo(addr: Long): List<Pair<String, String>> =
        array("afij @ $addr").firstOrNull()?.let { rows(it) } ?: emptyList()

    suspend fun getInstructionDetail(addr: Long): InstructionDetail? {
        val o = array("aoj @ $addr").firstOrNull() ?: return null
        val refs = o.optJSONArray("refs")?.let { r -> objects(r).map { it.getLong("addr") } }.orEmpty()
        // Jump, fail and ptr targets that are present come first, then refs. Duplicates are
        // removed, keeping the first seen.
        return InstructionDetail(rows(o), (listOf("jump", "fail", "ptr").filter(o::has).map(o::getLong) + refs).distinct())
    }

    suspend fun getFunctionVariables(addr: Long): List<FunctionVariable> {
        // afvj replies with one object rather than an array, so it is parsed here directly. A
        // failure gives no variables.
        val o = r2DataSource.executeJson("afvj @ $addr").mapCatching { JSONObject(it) }.getOrNull() ?: return emptyList()
        return listOf("reg", "bp", "sp").flatMap { k -> objects(o.optJSONArray(k) ?: JSONArray()) }.map {
            val ref = it.opt("ref")
            // An object ref shows as base plus signed offset: base rbp with offset -8 gives rbp-8.
            FunctionVariable(it.optString("name"), it.optString("kind"), it.optString("type"),
                if (ref is JSONObject) "${ref.optString("base")}${"%+d".format(ref.optLong("offset"))}" else ref?.toString().orEmpty())
        }
    }

    suspend fun command(cmd: String) = r2DataSource.executeCommand(cmd)

    private suspend fun xrefs(cmd: String) = array(cmd).map {
        // An empty fcn_name becomes null.
        XrefWithDisasm(Xref(it.getLong("from"), it.optLong("to"), it.optString("type"), it.optString("fcn_name").ifEmpty { null }), it.optString("opcode"))
    }

    /**
     * Nested arrays and objects are skipped. Numbers under keys ending in addr, or listed in
     * HEX_KEYS, show as hex, so 4096 becomes 0x1000.
     */
    private fun rows(o: JSONObject) = o.keys().asSequence().filter { o.opt(it) !is JSONArray && o.opt(it) !is JSONObject }
        .map { k -> k to o.get(k).let { if (it is Number && (k.endsWith("addr") || k in HEX_KEYS)) "0x" + it.toLong().toString(16) else it.toString() } }
        .toList()

    private suspend fun array(cmd: String) =
        r2DataSource.executeJson(cmd).mapCatching { objects(JSONArray(it)) }.getOrDefault(emptyList())

    private fun objects(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it) }

    private companion object {
        val HEX_KEYS = setOf("offset", "jump", "fail", "ptr")
    }
}
