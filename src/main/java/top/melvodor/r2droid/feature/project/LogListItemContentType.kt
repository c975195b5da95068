/*
 * Content-type lookup that indexes into items, which throws when out of range, then returns null
 * for every row.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.util.LogEntry

class LogListItemContentType(
    private val items: List<LogEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
