/*
 * Wraps one search result and an edit callback into a no-argument function that hands that result
 * on.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult

/** 编辑搜索结果的点击回调。 */
internal class EditResultAction(
    private val onEdit: (FridaSearchResult) -> Unit,
    private val result: FridaSearchResult
) : () -> Unit {
    override fun invoke() {
        onEdit(result)
    }
}
