/*
 * Exposes the view model's exports auto-demangle toggle as a (Boolean) -> Unit callback,
 * forwarding each value unchanged.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel

internal class ExportsAutoDemangleSetter(
    private val viewModel: R2FridaViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoDemangleExports(enabled)
    }
}
