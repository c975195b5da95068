/*
 * Returns the key computed from the log at the given index.
 */
package top.melvodor.r2droid.feature.plugin

class LogsTabKeySelector(
    private val key: (String) -> Any,
    private val logs: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(logs[index])
}
