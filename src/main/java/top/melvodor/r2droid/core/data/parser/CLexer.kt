/*
 * Scans C text with one regex and turns each classified match into a syntax_highlight annotation.
 */
package top.melvodor.r2droid.core.data.parser

import top.melvodor.r2droid.core.data.model.DecompilationAnnotation

/** Splits C code into highlight annotations, in the classes the decompiler view colours. */
object CLexer {
    /**
     * Alternatives are tried left to right at each position, so a string inside a comment stays
     * part of the comment. Group 4 is an identifier followed by an opening parenthesis, and group
     * 5 is any other identifier.
     */
    private val token = Regex(
        """(//[^\n]*|/\*[\s\S]*?\*/)|("(?:\\.|[^"\\\n])*"|'(?:\\.|[^'\\\n])*')|(\b0[xX][0-9a-fA-F]+\b|\b\d+\b)|([A-Za-z_]\w*)(?=\s*\()|([A-Za-z_]\w*)"""
    )
    private val keywords = setOf(
        "if", "else", "goto", "return", "while", "for", "do", "switch", "case", "default", "break", "continue", "sizeof"
    )
    private val datatypes = setOf(
        "void", "char", "short", "int", "long", "float", "double", "signed", "unsigned", "bool", "const", "static",
        "struct", "union", "enum", "size_t", "int8_t", "int16_t", "int32_t", "int64_t", "uint8_t", "uint16_t",
        "uint32_t", "uint64_t", "undefined", "undefined1", "undefined2", "undefined4", "undefined8", "code"
    )

    fun tokenize(code: String): List<DecompilationAnnotation> = token.findAll(code).mapNotNull { m ->
        val g = m.groups
        val word = m.value
        val kind = when {
            g[1] != null -> "comment"
            g[2] != null -> "string"
            g[3] != null -> "offset"
            // Tested before group 4, so in if (x) the word if is a keyword. Identifiers in neither
            // set get no annotation.
            word in keywords -> "keyword"
            word in datatypes -> "datatype"
            g[4] != null -> "function_name"
            else -> null
        } ?: return@mapNotNull null
        // end is exclusive: if at the start spans range 0..1, giving start 0 and end 2.
        DecompilationAnnotation(m.range.first, m.range.last + 1, "syntax_highlight", 0L, kind)
    }.toList()
}
