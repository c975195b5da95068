/*
 * Uninstalls a plugin by dropping its state entry, stopping its runtime, deleting its folder, then
 * saving the states and reloading the installed list and catalog. _isWorking is set for the whole
 * call. Any exception ends up in the returned Result, the log and the status.
 */
package top.melvodor.r2droid.feature.plugin

import java.io.File
import kotlin.io.deleteRecursively

suspend fun PluginManager.uninstall(pluginId: String): Result<Unit> {
    ensureInitialized()
    _isWorking.value = true
    _status.value = "Uninstalling $pluginId..."
    val result = runCatching {
        val states = readInstalledStates().toMutableList()
        val current = states.firstOrNull { it.id == pluginId }
        states.removeAll { it.id == pluginId }
        // An unknown id deletes nothing, but the states are still rewritten and reloaded.
        if (current != null) {
            PluginRuntime.stopAllForPlugin(pluginId)
            File(current.installDir).deleteRecursively()
        }
        writeInstalledStates(states)
        reloadInstalledFromDisk()
        refreshCatalog()
        appendLog("[uninstall] $pluginId success")
        _status.value = "Uninstalled $pluginId"
        Unit
    }
    result.exceptionOrNull()?.let {
        appendLog("[uninstall] $pluginId failed: ${it.message}")
        _status.value = "Uninstall failed: ${it.message}"
    }
    _isWorking.value = false
    return result
}
