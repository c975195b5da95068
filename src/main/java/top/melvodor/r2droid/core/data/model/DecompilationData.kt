package top.melvodor.r2droid.core.data.model

import org.json.JSONObject
import top.melvodor.r2droid.core.data.parser.CLexer

data class DecompilationData(val code: String, val annotations: List<DecompilationAnnotation>) {
    companion object {
        fun fromJson(json: JSONObject): DecompilationData {
            val code = json.optString("code", "")
            val annotationsArray = json.optJSONArray("annotations")
            val annotations = mutableListOf<DecompilationAnnotation>()
            if (annotationsArray != null) {
                for (i in 0 until annotationsArray.length()) {
                    val annJson = annotationsArray.getJSONObject(i)
                    annotations.add(DecompilationAnnotation.fromJson(annJson))
                }
            }

            // If the code exists but no annotation carries syntax highlighting,
            // run the built-in C lexer to generate syntax highlighting locally
            if (code.isNotEmpty() && annotations.all { it.syntaxHighlight == null }) {
                val highlights = CLexer.tokenize(code)
                annotations.addAll(highlights)
            }

            return DecompilationData(code, annotations)
        }

        /** Parse `pddj` output format */
        fun fromPddj(json: JSONObject): DecompilationData {
            // Expected format:
            // { "lines": [ {"str": "...", "offset": 123}, ... ] }
            val linesArray = json.optJSONArray("lines") ?: return DecompilationData("", emptyList())
            // The code is assembled line by line so that each line's start index is known before
            // its text is appended.
            val codeBuilder = StringBuilder()
            val annotations = mutableListOf<DecompilationAnnotation>()

            for (i in 0 until linesArray.length()) {
                val lineJson = linesArray.getJSONObject(i)
                val strline = lineJson.optString("str", "")
                val offset = if (lineJson.has("offset")) lineJson.optLong("offset", 0) else 0L
                // Start and end cover only the line text and leave out the separating newline; for
                // example, lines "ab" and "cd" give ranges 0 to 2 and 3 to 5.
                val line_start_idx = codeBuilder.length
                codeBuilder.append(strline)
                val line_end_idx = codeBuilder.length
                // A line without an offset still contributes its text, but gets no annotation.
                if (lineJson.has("offset")) {
                    annotations.add(
                        DecompilationAnnotation(
                            start = line_start_idx,
                            end = line_end_idx,
                            type = "syntax_highlight", // The C lexer below does the real highlighting
                            offset = offset
                        )
                    )
                }
                // Add newline except after the last line
                if (i < linesArray.length() - 1) {
                    codeBuilder.append("\n")
                }
            }

            val code = codeBuilder.toString()
            // Unlike fromJson, lexer highlighting is added here unconditionally, after the
            // per-line annotations.
            val codeHighlights = CLexer.tokenize(code)
            annotations.addAll(codeHighlights)

            return DecompilationData(code, annotations)
        }
    }
}
