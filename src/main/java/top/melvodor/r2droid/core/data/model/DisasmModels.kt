/*
 * Models r2 disassembly, references, variables and per-instruction detail; only DisasmInstruction
 * parses JSON itself.
 */
package top.melvodor.r2droid.core.data.model

import org.json.JSONObject

/** One instruction of r2's `pdj`; the comment comes base64-encoded and is decoded here. */
data class DisasmInstruction(
    val addr: Long,
    val size: Int,
    val bytes: String,
    val disasm: String,
    val type: String,
    val jump: Long?,
    val comment: String?
) {
    companion object {
        /**
         * Each field has a fallback. addr reads offset when absent, size defaults to 1 and disasm
         * falls back to opcode. jump is null unless present, and an empty comment becomes null
         * instead of going to tryDecodeBase64. Missing numbers read as 0.
         */
        fun fromJson(o: JSONObject) = DisasmInstruction(
            o.optLong("addr", o.optLong("offset")), o.optInt("size", 1), o.optString("bytes"),
            o.optString("disasm", o.optString("opcode")), o.optString("type"),
            if (o.has("jump")) o.getLong("jump") else null,
            o.optString("comment").ifEmpty { null }?.let { tryDecodeBase64(it) }
        )
    }
}

data class Xref(val from: Long, val to: Long, val type: String, val fcnName: String?)

/** A reference with the instruction text at its source. */
data class XrefWithDisasm(val xref: Xref, val disasm: String)

/** References from an address (`axfj`) and to it (`axtj`). */
data class XrefsData(val refsFrom: List<XrefWithDisasm> = emptyList(), val refsTo: List<XrefWithDisasm> = emptyList())

/** A stack or register variable of `afvj`. */
data class FunctionVariable(val name: String, val kind: String, val type: String, val ref: String)

/** `aoj` of one instruction as label/value rows, and the addresses it refers to. */
data class InstructionDetail(val rows: List<Pair<String, String>>, val refs: List<Long>)
