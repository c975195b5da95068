/*
 * Shows one Frida process as a clickable row. On each tap it reads the current mode, host and
 * port, adds the process name and passes the built connect command to onConnect.
 */
package top.melvodor.r2droid.feature.r2frida

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.ProcessListItem(
    processes: List<FridaProcess>,
    index: Int,
    onConnect: (String) -> Unit,
    selectedConnectMode: MutableState<FridaConnectMode>,
    host: MutableState<String>,
    port: MutableState<String>
) {
    // index must lie within the bounds of processes.
    val process = processes[index]
    ProcessItem(
        process = process,
        onClick = {
            val target = buildFridaConnectCommand(selectedConnectMode.value, host.value, port.value, process.name)
            onConnect(target)
        }
    )
}
