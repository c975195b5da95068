/*
 * A content type function that gives every mapping the same null type.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.feature.r2frida.data.FridaMapping

object MappingNullContentType : Function1<FridaMapping, Any?> {
    override fun invoke(item: FridaMapping): Any? {
        return null
    }
}
