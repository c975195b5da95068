/*
 * Holds fixed Compose content as singleton lambdas: button labels, list spacers, a hint text and
 * an edit icon. Each lambda is built once with the object. Its string resources are read at
 * composition time, so the text follows the current locale.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.melvodor.r2droid.R

object ComposableSingletonsFunctionVariablesDialogKt {
    /**
     * The RowScope receiver lets this be passed as the content of a row-based slot, such as a
     * button's.
     */
    val closeButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.func_close))
    }

    /**
     * The LazyItemScope receiver fits an item block of a lazy list; this and spacerItemAfter both
     * draw the same 8 dp gap.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    val spacerItemAfter: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    val renameHint: @Composable () -> Unit = {
        Text(stringResource(R.string.func_vars_rename_hint))
    }

    /**
     * Confirm and cancel labels use 12 sp text, unlike the close label, which keeps the
     * surrounding text style.
     */
    val confirmButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.func_confirm), fontSize = 12.sp)
    }

    val cancelButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.func_cancel), fontSize = 12.sp)
    }

    /**
     * The icon is 16 dp, and its content description gives screen readers the rename string.
     */
    val renameIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.func_rename), modifier = Modifier.size(16.dp))
    }

}
