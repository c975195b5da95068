/*
 * Routes a modify request by reading the core.iorw flag from the ij command's JSON. If it is true,
 * the modify dialog states are set at once; otherwise the same setup is stored in
 * pendingWriteAction and the reopen dialog is raised, so the modify dialog appears only if that
 * stored action is later run.
 */
package top.melvodor.r2droid.feature.disasm.ui

import org.json.JSONObject

import top.melvodor.r2droid.util.R2PipeManager

/**
 * Request a modification operation. Checks if binary is in write mode (iorw).
 * If yes, shows the modify dialog directly. If no, shows the reopen dialog instead.
 */
internal suspend fun requestModify(
    type: String,
    capturedOpcode: String,
    modifyType: androidx.compose.runtime.MutableState<String>,
    showModifyDialog: androidx.compose.runtime.MutableState<Boolean>,
    modifyInitialValue: androidx.compose.runtime.MutableState<String?>,
    pendingWriteAction: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    showReopenDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    // A failed command yields "{}", which has no "core" object and throws, so command errors and
    // parse failures both count as not writable.
    val isWriteMode = try {
        val result = R2PipeManager.execute("ij")
        val json = result.getOrDefault("{}")
        JSONObject(json).getJSONObject("core").getBoolean("iorw")
    } catch (_: Exception) { false }

    if (isWriteMode) {
        modifyType.value = type
        showModifyDialog.value = true
        modifyInitialValue.value = when (type) {
            "string" -> null
            "hex" -> ""
            "asm" -> capturedOpcode
            else -> ""
        }
    } else {
        pendingWriteAction.value = {
            modifyType.value = type
            showModifyDialog.value = true
            modifyInitialValue.value = when (type) {
                "string" -> null
                "hex" -> ""
                "asm" -> capturedOpcode
                else -> ""
            }
        }
        showReopenDialog.value = true
    }
}
