/*
 * Lays out one tool button's content as a centred column, with the tool's icon above its localized
 * title and a 4 dp gap between them.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * 单个工具按钮的内容布局——图标在上、文字在下。
 * 作为 FilledTonalButton 的 content lambda 使用。
 */
@Composable
internal fun RowScope.ToolButtonContent(tool: UtilityTool) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A null contentDescription marks the icon as decorative, so the text below serves as the
        // button's label.
        Icon(imageVector = tool.icon, contentDescription = null)
        Spacer(Modifier.height(4.dp))
        // The title comes from the tool's string resource, so it follows the current locale.
        // Centred alignment keeps wrapped lines under the icon.
        Text(
            text = stringResource(tool.titleRes),
            style = MaterialTheme.typography.labelLarge,
            textAlign = TextAlign.Center
        )
    }
}
