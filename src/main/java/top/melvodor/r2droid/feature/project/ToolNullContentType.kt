/*
 * Supplies the item-to-type function for ToolContentTypeLookup when tools need no types of their
 * own; as an object, one instance is shared by all callers.
 */
package top.melvodor.r2droid.feature.project

/** Default content type of the utility tool grid: every item has a null content type. */
object ToolNullContentType : (Any?) -> Any? {
    /**
     * With null for every item all tools share one content type, so any grid slot can be reused
     * for any tool.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
