/*
 * Wraps R2FridaViewModel as a plain string callback that forwards each query to its libraries
 * search-query update.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel

internal class LibrariesSearchQueryUpdater(private val viewModel: R2FridaViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.updateLibrariesSearchQuery(query)
}
