/*
 * Holds two composable lambdas created once in an object, so each use gets the same instance
 * instead of a new one. One draws a delete icon for clearing logs, the other draws the terminal
 * input hint.
 */
package top.melvodor.r2droid.feature.terminal.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import top.melvodor.r2droid.R

internal object ComposableSingletons {
  internal val clearLogsIcon: @Composable () -> Unit =
      @Composable {
        // The content description comes from string resources for accessibility, and the tint
        // follows the theme's onSecondaryContainer color.
        Icon(imageVector = Icons.Default.Delete,
    contentDescription = stringResource(id = R.string.logs_clear_desc),
    tint = MaterialTheme.colorScheme.onSecondaryContainer)
      }

  internal val inputHintText: @Composable () -> Unit =
      @Composable {
        // The hint is drawn in a monospace font.
        Text(text = stringResource(id = R.string.terminal_input_hint),
    fontFamily = FontFamily.Monospace)
      }
}
