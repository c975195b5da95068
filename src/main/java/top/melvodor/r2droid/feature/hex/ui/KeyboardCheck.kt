/*
 * Shows the hex keyboard right away when the session is writable, and otherwise defers that step
 * behind the reopen dialog.
 */
package top.melvodor.r2droid.feature.hex.ui

import org.json.JSONObject
import top.melvodor.r2droid.util.R2PipeManager

/** 检查写入模式后显示键盘，未开启时弹出确认重开流程 */
internal suspend fun checkWriteAndShowKeyboard(
    setShowKeyboard: (Boolean) -> Unit,
    setPendingWriteAction: (() -> Unit) -> Unit,
    setShowReopenDialog: (Boolean) -> Unit
) {
    // A failed command yields {}, which has no core key, so it counts as read-only, as any parse
    // error does.
    val writable = try {
        val json = R2PipeManager.execute("ij").getOrDefault("{}")
        JSONObject(json).getJSONObject("core").getBoolean("iorw")
    } catch (e: Exception) { false }

    if (writable) {
        setShowKeyboard(true)
    } else {
        setPendingWriteAction { setShowKeyboard(true) }
        setShowReopenDialog(true)
    }
}
