/*
 * Holds two fixed Compose lambdas, the close and AI-explain labels. Each takes a RowScope receiver
 * so it can fill a row-based slot such as a button's content, and its strings resolve at
 * composition time.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import top.melvodor.r2droid.R

object ComposableSingletonsInstructionDetailDialogKt {
    val closeButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.func_close))
    }

    val aiExplainButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.instr_detail_ai_explain_action))
    }

}
