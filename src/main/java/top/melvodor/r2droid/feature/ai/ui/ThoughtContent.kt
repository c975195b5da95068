/*
 * Pairs a reply's reasoning text with its user-visible text.
 */
package top.melvodor.r2droid.feature.ai.ui

data class ThoughtContent(val thought: String, val visibleContent: String)

/** Splits `<think>…</think>` (closed or still streaming) off a reply. */
fun parseThought(text: String): ThoughtContent {
    val start = text.indexOf("<think>")
    if (start < 0) return ThoughtContent("", text)
    val end = text.indexOf("</think>", start)
    /**
     * While streaming, text after the 7-char "<think>" is the thought, and only the text before it
     * is visible.
     */
    if (end < 0) return ThoughtContent(text.substring(start + 7).trim(), text.substring(0, start).trim())
    /**
     * For example, "a<think>x</think>b" gives thought "x" and visible "ab".
     */
    return ThoughtContent(text.substring(start + 7, end).trim(), (text.substring(0, start) + text.substring(end + 8)).trim())
}
