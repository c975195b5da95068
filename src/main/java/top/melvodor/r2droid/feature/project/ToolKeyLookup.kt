/*
 * Gives a lazy grid's items call its key per index by looking up that item and passing it to the
 * supplied function.
 */
package top.melvodor.r2droid.feature.project

/**
 * Maps an index of the utility tool grid to the key of the item at that index.
 */
class ToolKeyLookup(
    private val key: (Any?) -> Any, private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Reads items at the given index, so an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
