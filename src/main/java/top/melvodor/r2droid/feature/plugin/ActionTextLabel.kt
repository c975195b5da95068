package top.melvodor.r2droid.feature.plugin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 安装或更新按钮的文字标签。
 */
private class ActionTextLabel(
    private val actionText: String
) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun invoke(scope: RowScope) {
        // actionText is shown as given, with no string resource lookup.
        Text(actionText)
    }
}
