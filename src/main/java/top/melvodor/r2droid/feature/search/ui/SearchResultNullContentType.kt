/*
 * Supplies a lazy-list content-type function that gives every row the same type.
 */
package top.melvodor.r2droid.feature.search.ui

/**
 * Content type function that assigns no content type: every item, including null, yields null.
 */
internal object SearchResultNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
