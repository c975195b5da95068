package top.melvodor.r2droid.feature.ai.ui

/**
 * Equality compares both strings.
 */
private data class ThoughtContent(val thought: String, val visibleContent: String)
