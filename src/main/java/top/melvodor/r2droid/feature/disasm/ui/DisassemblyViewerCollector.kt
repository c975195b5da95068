/*
 * Turns each update of the disassembly list's first visible index, last visible index and total
 * item count into view-model events.
 */
package top.melvodor.r2droid.feature.disasm.ui

import kotlinx.coroutines.flow.FlowCollector

import top.melvodor.r2droid.feature.disasm.DisasmEvent
import top.melvodor.r2droid.feature.disasm.DisasmViewModel
import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager

internal class DisassemblyViewerCollector(
    private val disasmDataManager: DisasmDataManager,
    private val viewModel: DisasmViewModel
) : FlowCollector<Triple<Int, Int, Int>> {
    override suspend fun emit(triple: Triple<Int, Int, Int>) {
        val (firstIndex, lastIndex, totalCount) = triple
        disasmDataManager.getInstructionAt(firstIndex)?.let { instruction ->
            viewModel.onEvent(DisasmEvent.Preload(instruction.addr))
        }
        // Only indices 1 to 9 trigger LoadMore(false); resting exactly on index 0 sends nothing.
        if (firstIndex in 1..9) {
            viewModel.onEvent(DisasmEvent.LoadMore(false))
        }
        // With 100 items, a last index above 90 sends LoadMore(true); an empty list skips this.
        if (totalCount > 0 && lastIndex > totalCount - 10) {
            viewModel.onEvent(DisasmEvent.LoadMore(true))
        }
    }
}
