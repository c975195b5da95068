/*
 * Stores a comment at an address through r2, reloads the list around it, and then tells observers
 * that the data changed.
 */
package top.melvodor.r2droid.feature.disasm

import android.util.Base64
import top.melvodor.r2droid.util.R2PipeManager

internal suspend fun DisasmViewModel.writeComment(comment: String, address: Long) {
    // Base64 keeps spaces and newlines from breaking the r2 command. NO_WRAP adds no line breaks.
    val encoded = Base64.encodeToString(comment.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    R2PipeManager.execute("CCu base64:$encoded @ $address")
    // Reloading is what makes the new comment appear in the shown rows.
    resetAndScrollTo(address)
    // A timestamp gives observers a new value on every edit.
    _dataModifiedEvent.value = System.currentTimeMillis()
}
