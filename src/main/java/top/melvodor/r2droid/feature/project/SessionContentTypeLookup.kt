/*
 * Gives a lazy list's items call its contentType per index by looking up that item and passing it
 * to the supplied function.
 */
package top.melvodor.r2droid.feature.project

/**
 * Maps an index of the session list to the content type of the item at that index.
 */
class SessionContentTypeLookup(
    private val contentType: (Any?) -> Any, private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Reads items at the given index, so an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
