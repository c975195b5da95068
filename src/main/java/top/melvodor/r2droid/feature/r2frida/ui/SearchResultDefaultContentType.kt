/*
 * Gives list components a content-type function that puts every item, null included, into one
 * shared type.
 */
package top.melvodor.r2droid.feature.r2frida.ui

// Default content type: every item shares the same (null) type.
object SearchResultDefaultContentType : (Any?) -> Any? {
    /**
     * The argument is never read, so every item, even null, maps to null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
