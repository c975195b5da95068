package top.melvodor.r2droid.feature.plugin

// Default content type: every list item yields null.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override fun invoke(item: Any?) = null
}
