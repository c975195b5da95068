package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import top.melvodor.r2droid.core.ui.components.SoraCodeEditor
import top.melvodor.r2droid.core.ui.dialogs.InstructionDetailDialog
import top.melvodor.r2droid.feature.decompiler.ui.DecompilationViewer
import top.melvodor.r2droid.feature.disasm.DisasmViewModel
import top.melvodor.r2droid.feature.disasm.ui.DisassemblyViewer
import top.melvodor.r2droid.feature.graph.ui.GraphScreen
import top.melvodor.r2droid.feature.hex.HexViewModel
import top.melvodor.r2droid.feature.hex.ui.HexViewer

@Composable
fun ProjectDetailView(
    viewModel: ProjectViewModel = hiltViewModel(),
    hexViewModel: HexViewModel = hiltViewModel(),
    disasmViewModel: DisasmViewModel = hiltViewModel(),
    tabIndex: Int
) {
    val uiState by viewModel.uiState.collectAsState()
    // Any other state returns before the collectors and effects below are set up, so nothing is
    // drawn and no load is requested until the project reaches Success.
    val successState = (uiState as? ProjectUiState.Success) ?: return
    val hexDataManager by hexViewModel.hexDataManagerState.collectAsState()
    val disasmDataManager by disasmViewModel.disasmDataManagerState.collectAsState()

    // ONLY LOAD data when tab becomes active
    LaunchedEffect(tabIndex) {
        // Keyed only on tabIndex, so this runs once per tab switch. Going from tab 2 to tab 0
        // sends LoadHex with the sections (an empty list when null), the path held by
        // R2PipeManager and the current cursor. Indexes outside 0..3 send nothing.
        when (tabIndex) {
            0 -> hexViewModel.onEvent(top.melvodor.r2droid.feature.hex.HexEvent.LoadHex(
                successState.sections ?: emptyList(), top.melvodor.r2droid.util.R2PipeManager.currentFilePath, successState.cursorAddress))
            1 -> disasmViewModel.onEvent(top.melvodor.r2droid.feature.disasm.DisasmEvent.LoadDisassembly(
                successState.sections ?: emptyList(), top.melvodor.r2droid.util.R2PipeManager.currentFilePath, successState.cursorAddress))
            2 -> viewModel.onEvent(ProjectEvent.LoadDecompilation)
            3 -> viewModel.onEvent(ProjectEvent.LoadGraph(successState.graphType))
        }
    }

    // Sync cursor address independently
    LaunchedEffect(successState.cursorAddress) {
        // This also runs on first composition, so it starts together with the tab effect. For hex
        // and disassembly it only asks for a preload at the new address, while tabs 2 and 3 send
        // the same full load as the tab effect.
        when (tabIndex) {
            0 -> hexViewModel.onEvent(top.melvodor.r2droid.feature.hex.HexEvent.PreloadHex(successState.cursorAddress))
            1 -> disasmViewModel.onEvent(top.melvodor.r2droid.feature.disasm.DisasmEvent.Preload(successState.cursorAddress))
            2 -> viewModel.onEvent(ProjectEvent.LoadDecompilation)
            3 -> viewModel.onEvent(ProjectEvent.LoadGraph(successState.graphType))
        }
    }

    when (tabIndex) {
        0 -> {
            // The same project trigger drives scrolling in the hex, disassembly and graph views,
            // so a scroll request raised in the project model reaches whichever view is showing.
            val trigger = viewModel.scrollToSelectionTrigger
            if (hexDataManager == null) {
                // A second LoadHex keyed on Unit, sent each time this branch enters composition
                // while the manager is still null. The spinner stays until hexDataManagerState
                // emits a non-null manager.
                LaunchedEffect(Unit) { hexViewModel.onEvent(top.melvodor.r2droid.feature.hex.HexEvent.LoadHex(successState.sections ?: emptyList(), top.melvodor.r2droid.util.R2PipeManager.currentFilePath, successState.cursorAddress)) }
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                HexViewer(
                    viewModel = hexViewModel,
                    cursorAddress = successState.cursorAddress,
                    scrollToSelectionTrigger = trigger,
                    onByteClick = { viewModel.onEvent(ProjectEvent.UpdateCursor(it)) },
                    onShowXrefs = { disasmViewModel.onEvent(top.melvodor.r2droid.feature.disasm.DisasmEvent.FetchXrefs(it)) }
                )
            }
        }
        1 -> {
            val trigger = viewModel.scrollToSelectionTrigger
            if (disasmDataManager == null) {
                // Same pattern as the hex branch. It waits on disasmDataManagerState and sends a
                // second LoadDisassembly while that is null.
                LaunchedEffect(Unit) { disasmViewModel.onEvent(top.melvodor.r2droid.feature.disasm.DisasmEvent.LoadDisassembly(successState.sections ?: emptyList(), top.melvodor.r2droid.util.R2PipeManager.currentFilePath, successState.cursorAddress)) }
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                DisassemblyViewer(
                    viewModel = disasmViewModel,
                    currentAddress = successState.cursorAddress,
                    scrollToAddressTrigger = trigger,
                    onCursorChange = { viewModel.onEvent(ProjectEvent.UpdateCursor(it)) }
                )
            }
        }
        2 -> {
            val decompilerSoraMode by viewModel.decompilerSoraMode.collectAsState()
            val decompilation = successState.decompilation
            if (decompilation == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else if (decompilerSoraMode) {
                // Sora-only mode: show code as editor
                val code = decompilation.code
                SoraCodeEditor(
                    modifier = Modifier.fillMaxSize(),
                    language = "source.cpp",
                    onEditorReady = { editor ->
                        editor.setText(code)
                        editor.isEditable = false
                    }
                )
            } else {
                DecompilationViewer(
                    viewModel = viewModel,
                    data = decompilation,
                    cursorAddress = successState.cursorAddress,
                    onAddressClick = { viewModel.onEvent(ProjectEvent.UpdateCursor(it)) },
                    onJumpAndDecompile = { viewModel.onEvent(ProjectEvent.JumpAndDecompile(it)) }
                )
            }
        }
        3 -> {
            GraphScreen(
                data = successState.graphData,
                isLoading = successState.graphLoading,
                currentGraphType = successState.graphType,
                targetAddress = successState.cursorAddress,
                scrollToAddressTrigger = viewModel.scrollToSelectionTrigger,
                onGraphTypeChange = { viewModel.onEvent(ProjectEvent.LoadGraph(it)) },
                onAddressClick = { viewModel.onEvent(ProjectEvent.JumpToAddress(it)) },
                onNodeJump = { viewModel.jumpToGraphNode(it) },
                onXrefsClick = { disasmViewModel.onEvent(top.melvodor.r2droid.feature.disasm.DisasmEvent.FetchXrefs(it)) },
                onInstructionClick = { disasmViewModel.onEvent(top.melvodor.r2droid.feature.disasm.DisasmEvent.FetchInstructionDetail(it)) },
            )
        }
    }

    // Shared instruction detail dialog for every tab except disassembly
    if (tabIndex != 1) {
        val instructionDetailState by disasmViewModel.instructionDetailState.collectAsState()
        if (instructionDetailState.visible) {
            InstructionDetailDialog(
                data = instructionDetailState.data,
                isLoading = instructionDetailState.isLoading,
                targetAddress = instructionDetailState.targetAddress,
                onDismiss = { disasmViewModel.onEvent(top.melvodor.r2droid.feature.disasm.DisasmEvent.DismissInstructionDetail) },
                onRefsClick = { viewModel.onEvent(ProjectEvent.JumpToAddress(it)) },
                aiExplanation = disasmViewModel.instructionExplanation.collectAsState().value,
                onAiExplain = { disasmViewModel.explainInstruction() }
            )
        }
    }
}
