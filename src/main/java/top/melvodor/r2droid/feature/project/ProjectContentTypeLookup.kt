/*
 * Turns a content type function over saved projects into one over list indices.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.core.data.model.SavedProject

class ProjectContentTypeLookup(
    private val contentType: Function1<SavedProject, Any?>,
    private val items: List<SavedProject>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
