/*
 * Key function that ignores its argument and returns null for every item.
 */
package top.melvodor.r2droid.feature.ai.ui

private val DefaultItemKey = { _: Any -> null }
