/*
 * Content-type function that ignores its item and always returns null.
 */
package top.melvodor.r2droid.feature.plugin

object LogsTabDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
