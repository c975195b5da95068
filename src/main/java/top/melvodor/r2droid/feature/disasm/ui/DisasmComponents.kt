/*
 * Each composable draws one Material icon with a fixed English content description for a debugger
 * control, such as starting, pausing, stepping or closing a session, and holds no state of its
 * own.
 */
package top.melvodor.r2droid.feature.disasm.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Intentionally renders nothing.
@Composable
fun PlaceholderContent() {
}

@Composable
fun StartDebugIcon() {
    // The second argument is the content description that accessibility services announce, so
    // changing it changes what screen readers say.
    Icon(Icons.Default.PowerSettingsNew, "Start Debug")
}

@Composable
fun PauseIcon() {
    Icon(Icons.Default.Pause, "Pause")
}

@Composable
fun ContinueIcon() {
    Icon(Icons.Default.PlayArrow, "Continue")
}

@Composable
fun StepIntoIcon() {
    Icon(Icons.Default.KeyboardArrowDown, "Step Into")
}

@Composable
fun StepOverIcon() {
    // The AutoMirrored Redo icon is flipped in right-to-left layouts, while the Default icons are
    // not.
    Icon(Icons.AutoMirrored.Filled.Redo, "Step Over")
}

@Composable
fun ShowRegistersIcon() {
    // This icon is also AutoMirrored, so it flips in right-to-left layouts.
    Icon(Icons.AutoMirrored.Filled.List, "Show Registers")
}

@Composable
fun CloseDebugIcon() {
    Icon(Icons.Default.Close, "Close Debug")
}

@Composable
fun DebugSettingsIcon() {
    Icon(Icons.Default.Settings, "Debug Settings")
}
