/*
 * A callable wrapper that returns the project view model's Result<Long> for an expression
 * unchanged.
 */
package top.melvodor.r2droid.feature.project

internal class ExpressionResolver(
    private val viewModel: ProjectViewModel
) {
    suspend operator fun invoke(expression: String): Result<Long> {
        return viewModel.resolveExpression(expression)
    }
}
