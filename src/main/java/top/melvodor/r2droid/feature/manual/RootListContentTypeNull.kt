/*
 * A content-type function that ignores its item and always returns null.
 */
package top.melvodor.r2droid.feature.manual

object RootListContentTypeNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
