/*
 * One shared object, so every list call receives the identical function.
 */
package top.melvodor.r2droid.feature.home

/**
 * Yields null for every item, so all items share one content type.
 */
internal object HomeSavedProjectsDefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
