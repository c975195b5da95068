package top.melvodor.r2droid.feature.home

/**
 * Yields null for every item, so no item gets an explicit key.
 */
internal object HomeCompactDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
