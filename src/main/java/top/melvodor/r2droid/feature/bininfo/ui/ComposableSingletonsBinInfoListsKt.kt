/*
 * Keeps two composable lambdas in one object so callers share single instances: a refresh icon
 * tinted with the primary color and an empty full-width spacer.
 */
package top.melvodor.r2droid.feature.bininfo.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R

object ComposableSingletonsBinInfoListsKt {
    /**
     * The description comes from string resources, so screen readers announce a localized label.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.common_refresh),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    internal val bottomSpacer: @Composable () -> Unit = {
        Box(Modifier.fillMaxWidth().padding(10.dp))
    }
}
