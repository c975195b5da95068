/*
 * Turns a key function over mappings into one over list indices by looking up the mapping at each
 * index.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.feature.r2frida.data.FridaMapping

class MappingKeyLookup(
    private val key: Function1<FridaMapping, Any>,
    private val items: List<FridaMapping>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
