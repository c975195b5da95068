/*
 * Gives a lazy grid's items call its contentType per index; unlike the session lookup, the result
 * may be null, and null is itself a valid type.
 */
package top.melvodor.r2droid.feature.project

/**
 * Maps an index of the utility tool grid to the content type of the item at that index.
 */
class ToolContentTypeLookup(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Reads items at the given index; a null result is passed through unchanged.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
