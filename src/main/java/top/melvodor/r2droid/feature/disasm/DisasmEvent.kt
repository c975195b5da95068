/*
 * Lists every user action on the disassembly screen as one sealed type, which
 * DisasmViewModel.onEvent matches case by case. Data classes carry the address or text an action
 * needs, and objects carry nothing.
 */
package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.core.data.model.Section
import top.melvodor.r2droid.feature.debug.data.DebugBackend

sealed class DisasmEvent {
    data class LoadDisassembly(val sections: List<Section>, val currentFilePath: String?, val cursor: Long) : DisasmEvent()
    data class Preload(val addr: Long) : DisasmEvent()
    data class LoadMore(val forward: Boolean) : DisasmEvent()
    data class ScrollTo(val addr: Long) : DisasmEvent()
    /**
     * Handled by scrollbarJumpTo, the same path the view model uses to reload and scroll after a
     * write.
     */
    data class ScrollbarJumpTo(val addr: Long) : DisasmEvent()
    data class FetchXrefs(val addr: Long) : DisasmEvent()
    object DismissXrefs : DisasmEvent()
    data class FetchInstructionDetail(val addr: Long) : DisasmEvent()
    object DismissInstructionDetail : DisasmEvent()
    data class AnalyzeFunction(val addr: Long) : DisasmEvent()
    data class FetchFunctionInfo(val addr: Long) : DisasmEvent()
    data class FetchFunctionXrefs(val addr: Long) : DisasmEvent()
    data class FetchFunctionVariables(val addr: Long) : DisasmEvent()
    /**
     * Becomes "afvn newName oldName @ addr", with the new name first.
     */
    data class RenameFunctionVariable(val addr: Long, val oldName: String, val newName: String) : DisasmEvent()
    /** Closes the function info, references and variables dialogs. */
    object DismissFunctionDialog : DisasmEvent()
    /**
     * Ignored unless hex is whole hex pairs, e.g. "9090".
     */
    data class WriteHex(val addr: Long, val hex: String) : DisasmEvent()
    data class WriteString(val addr: Long, val text: String) : DisasmEvent()
    data class WriteAsm(val addr: Long, val asm: String) : DisasmEvent()
    data class WriteComment(val addr: Long, val comment: String) : DisasmEvent()
    /** Starts a selection at [addr], or moves its end there when one is active. */
    data class SelectTo(val addr: Long) : DisasmEvent()
    object ExtendSelectionToFunction : DisasmEvent()
    object ClearSelection : DisasmEvent()
    /** Fills the selected bytes with the hex [pattern], repeated. */
    data class FillSelection(val pattern: String) : DisasmEvent()
    /** The debug toolbar: a session starts at [addr]; the backend is chosen while none runs. */
    data class StartDebug(val addr: Long) : DisasmEvent()
    /**
     * Stepping is refused for r2frida and ends in an unsupported failure.
     */
    object StepInto : DisasmEvent()
    object StepOver : DisasmEvent()
    object ContinueDebug : DisasmEvent()
    /**
     * Stops waiting for a running continue without telling r2 to halt.
     */
    object PauseDebug : DisasmEvent()
    object StopDebug : DisasmEvent()
    /**
     * Changing the backend ends a waiting continue and resets all other debug state.
     */
    data class SetDebugBackend(val backend: DebugBackend) : DisasmEvent()
    object DismissDebugError : DisasmEvent()
}
