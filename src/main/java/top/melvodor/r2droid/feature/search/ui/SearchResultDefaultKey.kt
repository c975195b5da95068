package top.melvodor.r2droid.feature.search.ui

/**
 * Key function that assigns no key: every item, including null, yields null.
 */
internal object SearchResultDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
