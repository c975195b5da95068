/*
 * Handles a finished scrollbar drag by emptying the manager's window and loading around the
 * address. It then publishes the row index found there as the scroll target.
 */
package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager

internal suspend fun DisasmViewModel.scrollbarJumpTo(manager: DisasmDataManager, address: Long) {
    manager.prepareForJump()
    val scrollIndex = manager.loadAndFindIndex(address)
    // The version bump makes the loaded rows visible before the scroll target is set.
    _disasmCacheVersion.value += 1
    _scrollTarget.value = address to scrollIndex
}
