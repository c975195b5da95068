package top.melvodor.r2droid.feature.plugin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.melvodor.r2droid.R

/**
 * 展开/收起描述文本的控制按钮标签。
 */
private class ExpandToggleLabel(
    private val isExpanded: Boolean
) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun invoke(scope: RowScope) {
        // The label names what a tap will do: collapse while expanded, expand while collapsed.
        Text(
            if (isExpanded) stringResource(R.string.plugin_desc_collapse)
            else stringResource(R.string.plugin_desc_expand)
        )
    }
}
