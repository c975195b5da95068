/*
 * Fetches the r2frida ZIP archive and flattens its files into r2's plugin dir, reporting progress
 * through a state flow. install sets Installing, then runs the download on the IO dispatcher and
 * ends in Success or in Error with the failure's message. The final state stays until resetState
 * returns it to Idle. isInstalled counts the plugin as present when any file name starts with
 * "io_frida.".
 */
package top.melvodor.r2droid.util

import android.content.Context
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.core.data.prefs.SettingsManager

/**
 * Installs the r2frida plugin: its ZIP archive, fetched from [SettingsManager.r2fridaUrl] (or the China mirror),
 * is unpacked into the dir r2 loads plugins from (`$HOME/.local/share/radare2/plugins`, HOME = the files dir).
 */
object R2FridaInstaller {
    sealed class State {
        data object Idle : State()
        data object Installing : State()
        data object Success : State()
        data class Error(val message: String) : State()
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    fun pluginDir(context: Context) = File(context.filesDir, ".local/share/radare2/plugins")

    /**
     * A missing dir gives no names, so the result is false.
     */
    fun isInstalled(context: Context) = pluginDir(context).list().orEmpty().any { it.startsWith("io_frida.") }

    suspend fun install(context: Context, useChinaSource: Boolean) {
        _state.value = State.Installing
        _state.value = withContext(Dispatchers.IO) {
            runCatching {
                val url = if (useChinaSource) SettingsManager.r2fridaChinaUrl else SettingsManager.r2fridaUrl
                check(url.isNotBlank()) { "No r2frida download URL is set" }
                val dir = pluginDir(context).apply { mkdirs() }
                // The plugin files are taken out of any folder the archive puts them in.
                ZipInputStream(URL(url).openStream()).use { zin ->
                    while (true) {
                        val e = zin.nextEntry ?: break
                        // Only the last path segment of each entry is kept, so files in nested
                        // folders land directly in the plugin dir, and a later file with the same
                        // name overwrites an earlier one.
                        if (!e.isDirectory) File(dir, e.name.substringAfterLast('/')).outputStream().use { zin.copyTo(it) }
                    }
                }
                // The check looks at the whole dir afterwards, so an io_frida file already present
                // from an earlier install also satisfies it.
                check(isInstalled(context)) { "The archive holds no io_frida plugin" }
            }.fold({ State.Success }, { State.Error(it.message ?: it.toString()) })
        }
    }

    fun resetState() {
        _state.value = State.Idle
    }
}
