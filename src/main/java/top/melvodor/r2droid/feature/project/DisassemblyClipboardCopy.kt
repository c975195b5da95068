/*
 * Copies radare2 disassembly of n instructions at the start offset from R2PipeManager onto the
 * Compose clipboard.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import top.melvodor.r2droid.util.R2PipeManager

internal class DisassemblyClipboardCopy(
    private val n: Int,
    private val start: Long,
    private val clipboard: ClipboardManager
) {
    suspend fun copy() {
        val command = "pd $n @ $start"
        // A failed command puts an empty string on the clipboard instead of throwing.
        val output = R2PipeManager.execute(command).getOrDefault("")
        clipboard.setText(AnnotatedString(output))
    }
}
