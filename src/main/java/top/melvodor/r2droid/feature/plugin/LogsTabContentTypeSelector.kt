/*
 * Looks up the log at an index and returns its content type.
 */
package top.melvodor.r2droid.feature.plugin

class LogsTabContentTypeSelector(
    private val contentType: (String) -> Any?,
    private val logs: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(logs[index])
}
