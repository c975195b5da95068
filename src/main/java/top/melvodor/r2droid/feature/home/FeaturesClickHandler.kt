/*
 * Wraps HomeViewModel.onFeaturesClicked as a reusable no-argument click callback object.
 */
package top.melvodor.r2droid.feature.home

internal class FeaturesClickHandler(
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() = viewModel.onFeaturesClicked()
}
