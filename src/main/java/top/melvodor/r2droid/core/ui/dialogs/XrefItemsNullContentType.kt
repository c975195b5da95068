package top.melvodor.r2droid.core.ui.dialogs

// Default content type for the first xref list: every item yields null.
internal object XrefItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Takes Any? and never reads it, so every item gets the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
