/*
 * Exposes the view model's entries search-query update as a (String) -> Unit callback, forwarding
 * each query unchanged.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel

internal class EntriesSearchQueryUpdater(
    private val viewModel: R2FridaViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateEntriesSearchQuery(query)
    }
}
