/*
 * Turns a per-item content-type function into an index-based one by looking up items[index], which
 * throws for an out-of-range index.
 */
package top.melvodor.r2droid.feature.plugin

class PluginListTabContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
