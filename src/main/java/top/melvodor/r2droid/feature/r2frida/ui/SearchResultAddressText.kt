/*
 * Shows a search result's address string in monospace medium body text and the theme's primary
 * color, with no line limit, so a long address wraps.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult

/** 搜索结果列表中"地址"行的文本 slot。 */
@Composable
internal fun SearchResultAddressText(
    result: FridaSearchResult
) {
    Text(
        text = result.address,
        style = MaterialTheme.typography.bodyMedium,
        fontFamily = FontFamily.Monospace,
        color = MaterialTheme.colorScheme.primary
    )
}
