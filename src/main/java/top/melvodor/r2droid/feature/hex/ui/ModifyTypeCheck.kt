/*
 * Opens the modify dialog for the given type when the session is writable; otherwise it stores the
 * same three UI updates as a pending action for the caller to run later, and shows the reopen
 * dialog.
 */
package top.melvodor.r2droid.feature.hex.ui

import org.json.JSONObject
import top.melvodor.r2droid.util.R2PipeManager

/** 修改指定类型前检查写入模式，未开启时弹出确认重开流程 */
internal suspend fun checkWriteAndModify(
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
        // The hex type starts from an empty string, and every other type starts from null.
        setModifyInitialValue(if (type == "hex") "" else null)
    } else {
        setPendingWriteAction {
            setModifyType(type)
            setShowModifyDialog(true)
            setModifyInitialValue(if (type == "hex") "" else null)
        }
        setShowReopenDialog(true)
    }
}
