/*
 * Turns a key function over saved projects into one over list indices by looking up the project at
 * each index.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.core.data.model.SavedProject

class ProjectKeyLookup(
    private val key: Function1<SavedProject, Any>,
    private val items: List<SavedProject>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
