package top.melvodor.r2droid.feature.disasm.ui

import top.melvodor.r2droid.util.R2PipeManager

/** Reopen with write mode then execute an action. */
internal suspend fun reopenThen(action: (() -> Unit)?) {
    // The action runs only once the reopen command has succeeded.
    if (R2PipeManager.execute("oo+").isSuccess) action?.invoke()
}
