package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.TextLayoutResult

/**
 * 文本布局溢出检测回调。
 * 当描述文本发生视觉溢出时，标记该插件需要显示展开按钮。
 *
 * @param isExpanded 当前是否已展开（已展开时不再检测溢出）
 * @param expandableDescriptions 记录各插件描述是否可展开的状态表
 * @param pluginId 插件标识，用于定位状态表中的条目
 */
private class TextLayoutOverflowListener(
    private val isExpanded: Boolean,
    private val expandableDescriptions: SnapshotStateMap<String, Boolean>,
    private val pluginId: String
) : (TextLayoutResult) -> Unit {
    override fun invoke(result: TextLayoutResult) {
        // While expanded, the stored flag is left untouched, so the toggle keeps what the last
        // collapsed layout reported.
        if (!isExpanded) {
            // 视觉溢出表示文本被截断，需要展开按钮
            expandableDescriptions[pluginId] = result.hasVisualOverflow
        }
    }
}
