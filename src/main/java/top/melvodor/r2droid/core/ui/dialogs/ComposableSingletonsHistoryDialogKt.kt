/*
 * Holds one fixed Compose lambda, a close label for a RowScope slot, built once, whose string
 * resource resolves at each composition.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import top.melvodor.r2droid.R

object ComposableSingletonsHistoryDialogKt {
    val closeButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.xrefs_close))
    }

}
