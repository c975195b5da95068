package top.melvodor.r2droid.core.ui.dialogs

// Default content type for the second xref list: every item yields null.
internal object SecondaryXrefItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Takes Any? and never reads it, so every item gets the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
