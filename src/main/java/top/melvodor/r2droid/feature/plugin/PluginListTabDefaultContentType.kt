/*
 * Content-type function that ignores its argument and always returns null.
 */
package top.melvodor.r2droid.feature.plugin

object PluginListTabDefaultContentType : (Any?) -> Void? {

    override fun invoke(item: Any?): Void? {
        return null
    }
}
