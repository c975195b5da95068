/*
 * A content-type function that ignores its item and always returns null.
 */
package top.melvodor.r2droid.feature.manual

object NodeDetailContentTypeNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
