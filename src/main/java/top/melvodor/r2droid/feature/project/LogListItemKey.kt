/*
 * Adapts an (index, entry) key function to an index-only one by looking up the entry in items.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.util.LogEntry

class LogListItemKey(
    private val key: (Int, LogEntry) -> Any,
    private val items: List<LogEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
