/*
 * Sends the command "s" followed by the address through R2PipeManager.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.util.R2PipeManager

suspend fun updateCursor(addr: Long) {
    // The Long interpolates in decimal, so 4096 is sent as "s 4096".
    R2PipeManager.execute("s $addr")
}
