/*
 * Wraps HomeViewModel.onSettingsClicked as a reusable no-argument click callback object.
 */
package top.melvodor.r2droid.feature.home

internal class SettingsClickHandler(
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() = viewModel.onSettingsClicked()
}
