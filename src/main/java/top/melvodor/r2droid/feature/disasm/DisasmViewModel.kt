/*
 * Holds the disassembly screen's state as StateFlows and handles each DisasmEvent in its own
 * coroutine on viewModelScope. Navigation events need disasmDataManager, which loadDisassembly
 * creates. Dialog events go through load, which shows a loading state and then the fetched data.
 * Writes and analysis go through write, which runs an r2 command at an address, reloads the
 * instructions around it and stamps dataModifiedEvent. Debug events go through debug, which folds
 * the repository's Result into DebugState. The AI methods stream replies into text flows, and
 * typewrite reveals chunks one character at a time.
 */
package top.melvodor.r2droid.feature.disasm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.FunctionVariable
import top.melvodor.r2droid.core.data.model.InstructionDetail
import top.melvodor.r2droid.core.data.model.XrefWithDisasm
import top.melvodor.r2droid.feature.ai.data.AiRepository
import top.melvodor.r2droid.feature.ai.ui.PromptType
import top.melvodor.r2droid.feature.debug.data.DebugBackend
import top.melvodor.r2droid.feature.debug.data.DebuggerRepository
import top.melvodor.r2droid.feature.disasm.data.DisasmDataManager
import top.melvodor.r2droid.feature.disasm.data.DisasmRepository

/** A dialog's state: shown or not, its data once loaded, and the address it is about. */
data class DetailState<T>(
    val visible: Boolean = false,
    val data: T? = null,
    val isLoading: Boolean = false,
    val targetAddress: Long = 0
)

/** The debugger: its backend, whether a session is on or a continue runs, the registers, and an error to show. */
data class DebugState(
    val backend: DebugBackend = DebugBackend.ESIL,
    val active: Boolean = false,
    val running: Boolean = false,
    val registers: Map<String, Long> = emptyMap(),
    val error: Int? = null
) {
    /**
     * Takes rip, then pc, then eip, whichever the register dump names first; null when it has none
     * of them.
     */
    val pc get() = registers["rip"] ?: registers["pc"] ?: registers["eip"]
}

@HiltViewModel
class DisasmViewModel @Inject constructor(
    val disasmRepository: DisasmRepository,
    private val aiRepository: AiRepository,
    private val debuggerRepository: DebuggerRepository
) : ViewModel() {
    /**
     * onEvent reads this once per event. loadDisassembly sets it together with the state flow
     * below, and until then the loading and scrolling events do nothing.
     */
    var disasmDataManager: DisasmDataManager? = null
    internal val _disasmDataManagerState = MutableStateFlow<DisasmDataManager?>(null)
    val disasmDataManagerState: StateFlow<DisasmDataManager?> = _disasmDataManagerState.asStateFlow()
    /** Bumped whenever the loaded instructions change. */
    internal val _disasmCacheVersion = MutableStateFlow(0)
    val disasmCacheVersion: StateFlow<Int> = _disasmCacheVersion.asStateFlow()
    /** Address and list index the viewer should scroll to. */
    internal val _scrollTarget = MutableStateFlow<Pair<Long, Int>?>(null)
    val scrollTarget: StateFlow<Pair<Long, Int>?> = _scrollTarget.asStateFlow()
    internal val _multiSelectState = MutableStateFlow(MultiSelectState())
    val multiSelectState: StateFlow<MultiSelectState> = _multiSelectState.asStateFlow()
    /** Time of the last write, for views that show the same bytes. */
    internal val _dataModifiedEvent = MutableStateFlow(0L)
    val dataModifiedEvent: StateFlow<Long> = _dataModifiedEvent.asStateFlow()

    private val _xrefsState = MutableStateFlow(XrefsState())
    val xrefsState: StateFlow<XrefsState> = _xrefsState.asStateFlow()
    private val _instructionDetailState = MutableStateFlow(DetailState<InstructionDetail>())
    val instructionDetailState: StateFlow<DetailState<InstructionDetail>> = _instructionDetailState.asStateFlow()
    private val _functionInfoState = MutableStateFlow(DetailState<List<Pair<String, String>>>())
    val functionInfoState: StateFlow<DetailState<List<Pair<String, String>>>> = _functionInfoState.asStateFlow()
    private val _functionXrefsState = MutableStateFlow(DetailState<List<XrefWithDisasm>>())
    val functionXrefsState: StateFlow<DetailState<List<XrefWithDisasm>>> = _functionXrefsState.asStateFlow()
    private val _functionVariablesState = MutableStateFlow(DetailState<List<FunctionVariable>>())
    val functionVariablesState: StateFlow<DetailState<List<FunctionVariable>>> = _functionVariablesState.asStateFlow()
    /** Streamed AI texts, shown as they are typed out. */
    private val _instructionExplanation = MutableStateFlow("")
    val instructionExplanation: StateFlow<String> = _instructionExplanation.asStateFlow()
    private val _aiPolishText = MutableStateFlow("")
    val aiPolishText: StateFlow<String> = _aiPolishText.asStateFlow()
    private val _debugState = MutableStateFlow(DebugState())
    val debugState: StateFlow<DebugState> = _debugState.asStateFlow()
    /**
     * The coroutine waiting on a continue, kept so that pause, stop and a backend change can
     * cancel it.
     */
    private var continueJob: Job? = null

    fun onEvent(event: DisasmEvent) {
        // Each event runs in its own coroutine, so a slow fetch does not block later events, and
        // two events may finish out of order.
        viewModelScope.launch {
            // The manager is captured once, so an event uses the one that existed when it began.
            val m = disasmDataManager
            when (event) {
                is DisasmEvent.LoadDisassembly -> loadDisassembly(event.sections, event.currentFilePath, event.cursor)
                is DisasmEvent.Preload -> if (m != null) preloadDisasmAround(m, event.addr)
                is DisasmEvent.LoadMore -> if (m != null) loadDisasmMore(m, event.forward)
                is DisasmEvent.ScrollTo -> if (m != null) loadAndScrollTo(m, event.addr)
                is DisasmEvent.ScrollbarJumpTo -> if (m != null) scrollbarJumpTo(m, event.addr)
                is DisasmEvent.FetchXrefs -> {
                    // The dialog opens at once with a loading flag; the second assignment fills in
                    // the data and keeps visibility and address.
                    _xrefsState.value = XrefsState(visible = true, isLoading = true, targetAddress = event.addr)
                    _xrefsState.value = _xrefsState.value.copy(data = disasmRepository.getXrefs(event.addr), isLoading = false)
                }
                DisasmEvent.DismissXrefs -> _xrefsState.value = XrefsState()
                is DisasmEvent.FetchInstructionDetail -> {
                    // A new instruction drops the previous explanation text.
                    _instructionExplanation.value = ""
                    load(_instructionDetailState, event.addr) { disasmRepository.getInstructionDetail(it) }
                }
                DisasmEvent.DismissInstructionDetail -> _instructionDetailState.value = DetailState()
                is DisasmEvent.AnalyzeFunction -> write("af", event.addr)
                is DisasmEvent.FetchFunctionInfo -> load(_functionInfoState, event.addr) { disasmRepository.getFunctionInfo(it) }
                is DisasmEvent.FetchFunctionXrefs -> load(_functionXrefsState, event.addr) { disasmRepository.getFunctionXrefs(it) }
                is DisasmEvent.FetchFunctionVariables -> load(_functionVariablesState, event.addr) { disasmRepository.getFunctionVariables(it) }
                is DisasmEvent.RenameFunctionVariable -> {
                    // e.g. renaming var_8h to count at 4198400 sends "afvn count var_8h @
                    // 4198400"; the variable list is then fetched again and the disassembly
                    // reloaded to show the new name.
                    disasmRepository.command("afvn ${event.newName} ${event.oldName} @ ${event.addr}")
                    load(_functionVariablesState, event.addr) { disasmRepository.getFunctionVariables(it) }
                    resetAndScrollTo(event.addr)
                }
                DisasmEvent.DismissFunctionDialog -> {
                    _functionInfoState.value = DetailState()
                    _functionXrefsState.value = DetailState()
                    _functionVariablesState.value = DetailState()
                }
                is DisasmEvent.WriteHex -> if (HEX.matches(event.hex)) write("wx ${event.hex}", event.addr)
                is DisasmEvent.WriteString -> write("w ${event.text}", event.addr)
                is DisasmEvent.WriteAsm -> write("wa ${event.asm}", event.addr)
                is DisasmEvent.WriteComment -> writeComment(event.comment, event.addr)
                is DisasmEvent.SelectTo -> _multiSelectState.value = _multiSelectState.value.let {
                    // With no active selection, a new one starts with both its start and end at
                    // addr.
                    if (it.active) it.copy(endAddr = event.addr) else MultiSelectState(true, event.addr, event.addr)
                }
                DisasmEvent.ExtendSelectionToFunction -> extendSelectionToFunction(_multiSelectState.value)
                DisasmEvent.ClearSelection -> _multiSelectState.value = MultiSelectState()
                is DisasmEvent.FillSelection -> fillSelection(event.pattern)
                is DisasmEvent.StartDebug -> debug { debuggerRepository.start(it, event.addr) }
                DisasmEvent.StepInto -> debug { debuggerRepository.step(it, false) }
                DisasmEvent.StepOver -> debug { debuggerRepository.step(it, true) }
                DisasmEvent.ContinueDebug -> {
                    // running is set before the continue starts so the view shows it at once; the
                    // inner launch makes a child job that PauseDebug can cancel without ending
                    // this event.
                    _debugState.value = _debugState.value.copy(running = true)
                    continueJob = launch { debug { debuggerRepository.resume(it) } }
                }
                // r2 finishes the command; the view stops waiting for it.
                DisasmEvent.PauseDebug -> {
                    continueJob?.cancel()
                    _debugState.value = _debugState.value.copy(running = false)
                }
                DisasmEvent.StopDebug -> _debugState.value.backend.let {
                    continueJob?.cancel()
                    debuggerRepository.stop(it)
                    // Keeps only the backend; session, registers and error go back to their
                    // defaults.
                    _debugState.value = DebugState(it)
                }
                is DisasmEvent.SetDebugBackend -> {
                    continueJob?.cancel()
                    // Switching the backend discards the old session's registers and flags.
                    _debugState.value = DebugState(event.backend)
                }
                DisasmEvent.DismissDebugError -> _debugState.value = _debugState.value.copy(error = null)
            }
        }
    }

    /**
     * Any earlier data is cleared while loading; a fetch that returns null leaves data null with
     * loading finished.
     */
    private suspend fun <T> load(state: MutableStateFlow<DetailState<T>>, addr: Long, fetch: suspend (Long) -> T?) {
        state.value = DetailState(visible = true, isLoading = true, targetAddress = addr)
        state.value = DetailState(visible = true, data = fetch(addr), targetAddress = addr)
    }

    /**
     * The new state is copied from the snapshot taken before the action runs, so changes made to
     * debugState in the meantime are replaced. Success turns the session on with fresh registers.
     * Failure keeps the old registers and sets the error message for the current backend.
     */
    private suspend fun debug(action: suspend (DebugBackend) -> Result<Map<String, Long>>) {
        val s = _debugState.value
        _debugState.value = action(s.backend).fold({ s.copy(active = true, running = false, registers = it) }, {
            s.copy(running = false, error = when (s.backend) {
                DebugBackend.ESIL -> R.string.debug_esil_failed
                DebugBackend.NATIVE_GDB -> R.string.debug_native_failed
                DebugBackend.FRIDA -> R.string.debug_frida_failed
            })
        })
    }

    /**
     * e.g. write("wx 9090", 4198400) sends "wx 9090 @ 4198400", reloads around that address, then
     * stamps the time so other views read the bytes again.
     */
    private suspend fun write(cmd: String, addr: Long) {
        disasmRepository.command("$cmd @ $addr")
        resetAndScrollTo(addr)
        _dataModifiedEvent.value = System.currentTimeMillis()
    }

    /** Writes [pattern] over the selected instructions' bytes; a pattern that is not hex pairs is refused. */
    private suspend fun fillSelection(pattern: String) {
        val sel = _multiSelectState.value
        // Returns without writing when no loaded instruction lies in the selection.
        val last = disasmDataManager?.snapshot?.lastOrNull { sel.contains(it.addr) } ?: return
        if (!HEX.matches(pattern)) return
        // The length runs from the selection start to the end of its last loaded instruction, e.g.
        // start 0x1000 and a 4-byte instruction at 0x1008 give 12 bytes.
        val len = (last.addr + last.size - sel.rangeStart).toInt()
        // The pattern is repeated past len * 2 hex digits and then cut to exactly that many, e.g.
        // "abcd" for 12 bytes repeats 24 / 4 + 1 = 7 times, giving 28 digits, of which 24 are
        // kept.
        write("wx " + pattern.repeat(len * 2 / pattern.length + 1).take(len * 2), sel.rangeStart)
    }

    /** Reloads the instructions around [address] and scrolls there. */
    internal suspend fun resetAndScrollTo(address: Long) {
        // Does nothing before a manager exists.
        disasmDataManager?.let { scrollbarJumpTo(it, address) }
    }

    /** Streams the AI's explanation of the instruction in the detail dialog into [instructionExplanation]. */
    fun explainInstruction() = viewModelScope.launch {
        // Nothing is requested until the detail dialog has loaded rows; each row is sent as "name:
        // value" on its own line.
        val rows = _instructionDetailState.value.data?.rows ?: return@launch
        _instructionExplanation.value = ""
        try {
            aiRepository.requestText(PromptType.InstrExplain, rows.joinToString("\n") { "${it.first}: ${it.second}" })
                .collect(RequestAiTextCollector(StringBuilder()) { explainInstructionWithAi(it) })
        } catch (e: Exception) {
            // An error replaces whatever text was streamed so far.
            _instructionExplanation.value = e.message ?: e.toString()
        }
    }

    /** Streams the AI's rewrite of the selected instructions into [aiPolishText]. */
    /** The loaded instructions inside the selection. */
    fun selectedInstructions() = _multiSelectState.value.let { sel -> disasmDataManager?.snapshot.orEmpty().filter { sel.contains(it.addr) } }

    fun polishSelection() = viewModelScope.launch {
        // One line per selected instruction's disassembly text.
        val text = selectedInstructions().joinToString("\n") { it.disasm }
        _aiPolishText.value = ""
        try {
            aiRepository.requestText(PromptType.DisasmPolish, text).collect { polishWithAi(it) }
        } catch (e: Exception) {
            _aiPolishText.value = e.message ?: e.toString()
        }
    }

    internal suspend fun appendInstructionExplainWithTypewriter(chunk: String) = typewrite(_instructionExplanation, chunk)

    internal suspend fun appendAiPolishWithTypewriter(chunk: String) = typewrite(_aiPolishText, chunk)

    /**
     * Appends one character every 10 ms, so a 100-character chunk takes about a second, and the
     * caller waits until it is typed out.
     */
    private suspend fun typewrite(state: MutableStateFlow<String>, text: String) {
        for (c in text) {
            state.value += c
            delay(10)
        }
    }

    private companion object {
        /**
         * Matches one or more whole hex pairs: "90" and "9090" match, while "9", "0x90" and an
         * empty string do not.
         */
        val HEX = Regex("^([0-9a-fA-F]{2})+$")
    }
}
