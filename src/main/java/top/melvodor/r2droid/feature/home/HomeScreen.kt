package top.melvodor.r2droid.feature.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import top.melvodor.r2droid.R

/**
 * Top-level vals are created once when the file loads, so passing them as slots gives the same
 * lambda instance on every recomposition. stringResource still runs inside the lambda at
 * composition time, so the text follows locale changes. The RowScope receiver matches the content
 * slot of Material3 buttons.
 */
internal val confirmDeleteTextLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_delete_confirm), color = MaterialTheme.colorScheme.error) }
internal val cancelDeleteTextLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_delete_cancel)) }
internal val deleteProjectTitleLambda: @Composable () -> Unit = { Text(stringResource(R.string.home_delete_project_title)) }
internal val resumeSessionIconLambda1: @Composable () -> Unit = { Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.home_resume_session), tint = MaterialTheme.colorScheme.primary) }
internal val settingsIconLambda1: @Composable () -> Unit = { Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.home_settings), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val aboutIconLambda1: @Composable () -> Unit = { Icon(Icons.Default.Info, contentDescription = stringResource(R.string.home_about), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val resumeSessionIconLambda2: @Composable () -> Unit = { Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.home_resume_session), tint = MaterialTheme.colorScheme.primary) }
internal val settingsIconLambda2: @Composable () -> Unit = { Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.home_settings), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val aboutIconLambda2: @Composable () -> Unit = { Icon(Icons.Default.Info, contentDescription = stringResource(R.string.home_about), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val restoreProjectIconLambda: @Composable () -> Unit = { Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.home_restore_project), tint = MaterialTheme.colorScheme.primary) }
/**
 * The error colour at 70% alpha makes this icon softer than the full-strength error colour on the
 * confirm text.
 */
internal val deleteProjectIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.home_delete_project), tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7f)) }
