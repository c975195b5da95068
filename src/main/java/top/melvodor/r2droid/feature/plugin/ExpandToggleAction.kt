package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * 展开/收起描述文本的点击动作。
 */
private class ExpandToggleAction(
    private val expandedDescriptions: SnapshotStateMap<String, Boolean>,
    private val pluginId: String,
    private val isExpanded: Boolean
) : () -> Unit {
    override fun invoke() {
        // This negates the captured value, not the current map entry, so a stale instance writes
        // the same value each tap.
        expandedDescriptions[pluginId] = !isExpanded
    }
}
