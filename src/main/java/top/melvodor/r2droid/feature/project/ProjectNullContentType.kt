/*
 * A content type function that gives every saved project the same null type.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.core.data.model.SavedProject

object ProjectNullContentType : Function1<SavedProject, Any?> {
    override fun invoke(item: SavedProject): Any? {
        return null
    }
}
