/*
 * Asks the manager to load the disassembly chunk around the given address.
 */
package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager

public suspend fun loadDisasmChunkForAddress(
    manager: DisasmDataManager,
    address: Long
) {
    manager.loadChunkAroundAddress(address)
}
