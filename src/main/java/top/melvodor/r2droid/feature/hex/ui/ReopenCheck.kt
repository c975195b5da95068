/*
 * Reads the core.iorw flag from the ij info JSON to choose between opening the modify dialog now
 * and deferring it behind the reopen dialog, treating any failure as read-only.
 */
package top.melvodor.r2droid.feature.hex.ui

import org.json.JSONObject
import top.melvodor.r2droid.util.R2PipeManager

/** 检查写入模式打开文件后执行写入 */
internal suspend fun checkWriteAndReopen(
    type: String,
    setModifyType: (String) -> Unit,
    setShowModifyDialog: (Boolean) -> Unit,
    setModifyInitialValue: (String?) -> Unit,
    setPendingWriteAction: (() -> Unit) -> Unit,
    setShowReopenDialog: (Boolean) -> Unit
) {
    val writable = try {
        val json = R2PipeManager.execute("ij").getOrDefault("{}")
        JSONObject(json).getJSONObject("core").getBoolean("iorw")
    } catch (e: Exception) { false }

    if (writable) {
        setModifyType(type)
        setShowModifyDialog(true)
        setModifyInitialValue(if (type == "hex") "" else null)
    } else {
        // The lambda captures type, so the deferred dialog opens for the type chosen at check
        // time.
        setPendingWriteAction {
            setModifyType(type)
            setShowModifyDialog(true)
            setModifyInitialValue(if (type == "hex") "" else null)
        }
        setShowReopenDialog(true)
    }
}
