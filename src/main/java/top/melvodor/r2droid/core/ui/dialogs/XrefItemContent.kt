/*
 * Draws the xref at a given index of the first list through XrefItem with isFrom true, so the
 * index must lie within items.
 */
package top.melvodor.r2droid.core.ui.dialogs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import top.melvodor.r2droid.core.data.model.XrefWithDisasm

internal class XrefItemContent(
    private val items: List<XrefWithDisasm>,
    private val onJump: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val xref = items[index]
        XrefItem(
            xref = xref,
            isFrom = true,
            onClick = { onJump(xref.xref.to) },
        )
    }
}
