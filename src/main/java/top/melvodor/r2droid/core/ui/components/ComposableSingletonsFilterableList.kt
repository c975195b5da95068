/*
 * Keeps icon-drawing composable lambdas as top-level values, each created once when the file
 * initializes, so every caller shares the same instance. Their content descriptions are read from
 * string resources during composition, not when the lambda is built.
 */
package top.melvodor.r2droid.core.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import top.melvodor.r2droid.R

internal val refreshIconLambda = createRefreshIconLambda()
private fun createRefreshIconLambda() = @Composable{
// Only this icon is tinted with the theme's primary color; the others leave the tint at its
// default.
Icon(
                Icons.Default.Refresh,
                contentDescription = stringResource(R.string.common_refresh),
                tint = MaterialTheme.colorScheme.primary
            )
}
internal val searchIconLambda = createSearchIconLambda()
private fun createSearchIconLambda() = @Composable{
Icon(Icons.Default.Search, contentDescription = stringResource(R.string.common_search))
}
internal val clearIconLambda = createClearIconLambda()
private fun createClearIconLambda() = @Composable{
Icon(
                    Icons.Default.Clear,
                    contentDescription = stringResource(R.string.common_clear)
                )
}
