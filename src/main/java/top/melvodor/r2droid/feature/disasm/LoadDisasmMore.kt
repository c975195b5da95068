/*
 * Asks the manager to load more disassembly in the direction `forward` selects.
 */
package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager

public suspend fun loadDisasmMore(manager: DisasmDataManager, forward: Boolean) {
    manager.loadMore(forward)
}
