/*
 * Shows a search result's value string in small monospace text on a single line; a value too wide
 * for the space is cut off with an ellipsis instead of wrapping.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow

import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult

/** 搜索结果列表中"数值"行的文本 slot。 */
@Composable
internal fun SearchResultValueText(
    result: FridaSearchResult
) {
    Text(
        text = result.value,
        style = MaterialTheme.typography.bodySmall,
        fontFamily = FontFamily.Monospace,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
