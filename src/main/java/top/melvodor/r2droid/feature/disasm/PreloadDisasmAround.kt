/*
 * Asks the data manager to grow its window when the address comes near either end.
 */
package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager

internal suspend fun preloadDisasmAround(manager: DisasmDataManager, address: Long) {
    // 2 is handed to preloadAround unchanged.
    manager.preloadAround(address, 2)
}
