package top.melvodor.r2droid.feature.hex.ui

import top.melvodor.r2droid.util.R2PipeManager

/** 以读写模式重新打开文件，然后执行待处理的操作 */
internal suspend fun reopenThen(action: (() -> Unit)?) {
    // The reopen runs before the action, which assumes a writable file, and a failed one skips it.
    if (R2PipeManager.execute("oo+").isSuccess) action?.invoke()
}
