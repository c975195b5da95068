package top.melvodor.r2droid.feature.plugin

// Maps a list index to the content type of the item at that index.
class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Type comes from the item itself; indexes outside items throw IndexOutOfBoundsException.
        return contentType.invoke(items[i])
    }
}
