/*
 * Holds either an address span or a syntax span; CLexer builds the latter with type
 * syntax_highlight.
 */
package top.melvodor.r2droid.core.data.model

import org.json.JSONObject

/** A character range [start, end) of decompiled code: the address it stands for, or its syntax class. */
data class DecompilationAnnotation(
    val start: Int,
    val end: Int,
    val type: String,
    val offset: Long,
    val syntaxHighlight: String? = null
) {
    /**
     * Missing keys read as 0 or empty, and an empty syntax_highlight becomes null.
     */
    companion object {
        /** One entry of r2's decompiler JSON `annotations`. */
        fun fromJson(json: JSONObject) = DecompilationAnnotation(
            json.optInt("start"), json.optInt("end"), json.optString("type"), json.optLong("offset"),
            json.optString("syntax_highlight").ifEmpty { null }
        )
    }
}
