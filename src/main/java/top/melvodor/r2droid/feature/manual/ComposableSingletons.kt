package top.melvodor.r2droid.feature.manual

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.R

/**
 * ComposableSingletons - lambda cache for composables
 */
object ComposableSingletons {
    /** Back arrow icon. */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null
        )
    }

    /** Search field placeholder text. */
    internal val searchHint: @Composable () -> Unit = {
        Text(stringResource(R.string.manual_search_hint))
    }

    /** Header shown above the subcommand list. */
    internal val subcommandsHeader: @Composable LazyItemScope.() -> Unit = {
        val subcommandsText = stringResource(R.string.manual_subcommands)

        Text(
            text = subcommandsText,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
