/*
 * Holds one fixed Compose lambda, a close-button label, built once with the object, whose string
 * resolves at composition time.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import top.melvodor.r2droid.R

object ComposableSingletonsFunctionXrefsDialogKt {
    val closeButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.func_close))
    }

}
