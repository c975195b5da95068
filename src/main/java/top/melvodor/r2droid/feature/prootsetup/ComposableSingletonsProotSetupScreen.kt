/*
 * Holds the fixed composable lambdas for the proot setup screen's top bar and button labels.
 * Because they live in an object, each lambda is created once and the same instance can be passed
 * on every recomposition. Each label reads its text from string resources when composed, so it
 * follows the current locale.
 */
package top.melvodor.r2droid.feature.prootsetup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import top.melvodor.r2droid.R

@Suppress("unused")
object ComposableSingletonsProotSetupScreenKt {
  // Top bar title
  internal val titleText: @Composable () -> Unit = {
    Text(stringResource(R.string.proot_setup_screen_title))
  }

  // Top bar navigation icon
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
  }

  /**
   * Button labels take RowScope as receiver so they fit the content slot of Material3 buttons.
   */
  internal val changeOptionsText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.proot_setup_change_options))
  }

  internal val retryText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_retry))
  }

  internal val openTerminalText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.proot_open_terminal))
  }

  internal val doneContinueText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.proot_setup_done_continue))
  }
}
