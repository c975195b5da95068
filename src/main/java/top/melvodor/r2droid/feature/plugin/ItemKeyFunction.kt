package top.melvodor.r2droid.feature.plugin

// Maps a list index to the key of the item at that index.
class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The key comes from the item, not the index; indexes outside items throw.
        return key.invoke(items[i])
    }
}
