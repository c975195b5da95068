/*
 * Shows the debugger controls above the disassembly, driven by the view model's debug state. Every
 * button sends a DisasmEvent. Once a session is active, the start button gives way to run, step,
 * registers and close controls. Errors appear as a toast and are then dismissed, and a dropdown
 * picks the backend while no session runs.
 */
package top.melvodor.r2droid.feature.disasm.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.debug.data.DebugBackend
import top.melvodor.r2droid.feature.debug.ui.RegisterPanel
import top.melvodor.r2droid.feature.disasm.DisasmEvent
import top.melvodor.r2droid.feature.disasm.DisasmViewModel

/** Start a debug session at [cursor], then continue (pause while it runs), step into or over, registers, close; the backend is set before a start. */
@Composable
fun DebugToolbar(viewModel: DisasmViewModel, cursor: Long) {
    val state by viewModel.debugState.collectAsState()
    var registers by remember { mutableStateOf(false) }
    var settings by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val on = { e: DisasmEvent -> viewModel.onEvent(e) }
    state.error?.let {
        // Keyed on the message, so each error shows once. Dismissing it clears the error, so the
        // same text can show again later.
        LaunchedEffect(it) {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            on(DisasmEvent.DismissDebugError)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (!state.active) IconButton({ on(DisasmEvent.StartDebug(cursor)) }) { StartDebugIcon() }
        else {
            if (state.running) IconButton({ on(DisasmEvent.PauseDebug) }) { PauseIcon() }
            else IconButton({ on(DisasmEvent.ContinueDebug) }) { ContinueIcon() }
            // Stepping is disabled while the target runs, leaving only pause.
            IconButton({ on(DisasmEvent.StepInto) }, enabled = !state.running) { StepIntoIcon() }
            IconButton({ on(DisasmEvent.StepOver) }, enabled = !state.running) { StepOverIcon() }
            IconButton({ registers = true }) { ShowRegistersIcon() }
            IconButton({ on(DisasmEvent.StopDebug) }) { CloseDebugIcon() }
        }
        Box {
            // The backend cannot change during a session.
            IconButton({ settings = true }, enabled = !state.active) { DebugSettingsIcon() }
            DropdownMenu(settings, { settings = false }) {
                DebugBackend.entries.forEach { b ->
                    val label = when (b) {
                        DebugBackend.ESIL -> R.string.debug_backend_esil
                        DebugBackend.NATIVE_GDB -> R.string.debug_backend_native
                        DebugBackend.FRIDA -> R.string.debug_backend_frida
                    }
                    DropdownMenuItem({ Text(stringResource(label)) }, { settings = false; on(DisasmEvent.SetDebugBackend(b)) },
                        leadingIcon = { RadioButton(b == state.backend, null) })
                }
            }
        }
    }
    // The panel shows the registers from the debug state and closes itself by clearing the local
    // flag.
    if (registers) RegisterPanel(state.registers) { registers = false }
}
