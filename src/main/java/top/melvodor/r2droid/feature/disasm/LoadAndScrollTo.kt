package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager

/**
 * Loads data around the address through the manager and bumps the cache version, then posts the
 * address and its found index as the scroll target.
 */
public suspend fun DisasmViewModel.loadAndScrollTo(manager: DisasmDataManager, address: Long) {
    val scrollIndex = manager.loadAndFindIndex(address)
    _disasmCacheVersion.value++
    _scrollTarget.value = Pair(address, scrollIndex)
}
