package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.MutableState

/**
 * 安装或更新按钮的点击动作。
 */
private class InstallClickAction(
    private val item: PluginCatalogItem,
    private val shouldUpdate: Boolean,
    private val onUpdate: (String) -> Unit,
    private val onInstall: (PluginIndexEntry) -> Unit,
    private val pendingIncompatibleInstall: MutableState<Pair<PluginIndexEntry, PluginVersionCompatibility>?>,
) : () -> Unit {
    override fun invoke() {
        val versionCompatibility = PluginManager.getVersionCompatibility(item.indexEntry)
        // An incompatible entry is parked for confirmation, and neither onUpdate nor onInstall
        // runs on this tap.
        if (!versionCompatibility.compatible) {
            // 版本不兼容时记录待确认的安装请求
            pendingIncompatibleInstall.value = item.indexEntry to versionCompatibility
            return
        }
        // An update passes only the id, while an install passes the whole index entry.
        if (shouldUpdate) onUpdate(item.indexEntry.id) else onInstall(item.indexEntry)
    }
}
