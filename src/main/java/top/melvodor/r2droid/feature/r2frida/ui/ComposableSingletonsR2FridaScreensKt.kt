/*
 * Holds fixed composable lambdas for the icons and labels used by the Frida script screens. Each
 * is stored once in an object, so callers pass the same instance into a slot instead of building a
 * new lambda on every recomposition. None of the icons has a content description, so any
 * accessible text has to come from the enclosing button or dialog. The text entries read string
 * resources while composing, so they follow the current locale.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.NoteAdd
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.Redo
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.R

object `ComposableSingletons$R2FridaScreensKt` {
    internal val undoIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Undo, contentDescription = null, modifier = Modifier.size(size = 20.dp)) }
    internal val redoIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Redo, contentDescription = null, modifier = Modifier.size(size = 20.dp)) }
    /**
     * Unlike the other icons, this one has a BoxScope receiver, so it fits a slot that expects
     * box-scoped content. Changing its type would break callers that pass it there.
     */
    internal val runIcon: @Composable BoxScope.() -> Unit = { Icon(imageVector = Icons.Default.Terminal, contentDescription = null, modifier = Modifier.size(size = 20.dp)) }
    internal val newTabIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.NoteAdd, contentDescription = null, modifier = Modifier.size(size = 20.dp)) }
    internal val openIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.FileOpen, contentDescription = null, modifier = Modifier.size(size = 20.dp)) }
    internal val saveIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Save, contentDescription = null, modifier = Modifier.size(size = 20.dp)) }
    /**
     * The close icon is smaller, at 14.dp, and its tint is read from the current theme's
     * onSurfaceVariant each time it composes.
     */
    internal val closeTabIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(size = 14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
    /**
     * The RowScope receiver matches the content slot of a button, which is where these two labels
     * fit.
     */
    internal val saveButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(id = R.string.frida_script_save)) }
    internal val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(id = R.string.dialog_cancel)) }
    /**
     * With no size modifier, this icon keeps the default icon size rather than the 20.dp used for
     * the toolbar icons.
     */
    internal val saveDialogIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Save, contentDescription = null) }
    internal val saveDialogTitle: @Composable () -> Unit = { Text(text = stringResource(id = R.string.frida_script_save_title)) }
    internal val fileNameLabel: @Composable () -> Unit = { Text(text = stringResource(id = R.string.frida_script_file_name)) }
}
