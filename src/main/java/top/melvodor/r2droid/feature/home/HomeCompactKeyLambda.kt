/*
 * Turns a lazy-list index into the stable key of the project at that position.
 */
package top.melvodor.r2droid.feature.home

import top.melvodor.r2droid.core.data.model.SavedProject

internal class HomeCompactKeyLambda(
    private val key: (SavedProject) -> Any,
    private val items: List<SavedProject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
