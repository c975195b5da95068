/*
 * Private holder of one analysis tip as two strings, zh and en.
 */
package top.melvodor.r2droid.feature.project

private data class AnalysisTip(val zh: String, val en: String)
