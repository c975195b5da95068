/*
 * Mirrors SettingsManager's stored preferences in Compose state, so the settings screen recomposes
 * when a value changes. The constructor copies every preference into its holder once through load.
 * Each setter writes the preference before updating its holder, so the screen never shows a value
 * that was not stored. resetAll reuses load to read back whatever the manager reset to. The r2rc
 * text and the granted folders are not preferences: the first is read and written straight from a
 * file, and the second is rebuilt from the content resolver's persisted grants when asked.
 */
package top.melvodor.r2droid.feature.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import top.melvodor.r2droid.core.data.prefs.SettingsManager

/** The settings screen's values; each setter writes [SettingsManager] first. */
class SettingsViewModel : ViewModel() {
    val useHttpMode = mutableStateOf(false)
    val useProotMode = mutableStateOf(false)
    val prootBuildMode = mutableStateOf("")
    val prootRootfsAlias = mutableStateOf("")
    val prootCustomCommand = mutableStateOf("")
    val language = mutableStateOf("")
    val darkMode = mutableStateOf("")
    val decompilerDefault = mutableStateOf("")
    val defaultJumpTarget = mutableStateOf("")
    val httpPort = mutableIntStateOf(0)
    val maxLogEntries = mutableIntStateOf(0)
    val aiTruncateLimit = mutableIntStateOf(0)
    /**
     * Starts empty and is filled only by loadTreeAccess, which needs a Context, so the screen must
     * call it before this list shows anything.
     */
    val treeAccess = mutableStateOf(emptyList<PersistedTreeAccess>())

    init {
        load()
    }

    /**
     * Refreshes only the preference-backed holders; treeAccess is left untouched.
     */
    private fun load() {
        useHttpMode.value = SettingsManager.useHttpMode
        useProotMode.value = SettingsManager.useProotMode
        prootBuildMode.value = SettingsManager.prootBuildMode
        prootRootfsAlias.value = SettingsManager.prootRootfsAlias
        prootCustomCommand.value = SettingsManager.prootCustomCommand
        language.value = SettingsManager.language
        darkMode.value = SettingsManager.darkMode
        decompilerDefault.value = SettingsManager.decompilerDefault
        defaultJumpTarget.value = SettingsManager.defaultJumpTarget
        httpPort.intValue = SettingsManager.httpPort
        maxLogEntries.intValue = SettingsManager.maxLogEntries
        aiTruncateLimit.intValue = SettingsManager.aiTruncateLimit
    }

    fun setUseHttpMode(value: Boolean) {
        SettingsManager.useHttpMode = value
        useHttpMode.value = value
    }

    fun setUseProotMode(value: Boolean) {
        SettingsManager.useProotMode = value
        useProotMode.value = value
    }

    fun setProotBuildMode(value: String) {
        SettingsManager.prootBuildMode = value
        prootBuildMode.value = value
    }

    fun setProotRootfsAlias(value: String) {
        SettingsManager.prootRootfsAlias = value
        prootRootfsAlias.value = value
    }

    fun setProotCustomCommand(value: String) {
        SettingsManager.prootCustomCommand = value
        prootCustomCommand.value = value
    }

    fun setLanguage(value: String) {
        SettingsManager.language = value
        language.value = value
    }

    fun setDarkMode(value: String) {
        SettingsManager.darkMode = value
        darkMode.value = value
    }

    fun setDecompilerDefault(value: String) {
        SettingsManager.decompilerDefault = value
        decompilerDefault.value = value
    }

    fun setDefaultJumpTarget(value: String) {
        SettingsManager.defaultJumpTarget = value
        defaultJumpTarget.value = value
    }

    fun setHttpPort(value: Int) {
        SettingsManager.httpPort = value
        httpPort.intValue = value
    }

    fun setMaxLogEntries(value: Int) {
        SettingsManager.maxLogEntries = value
        maxLogEntries.intValue = value
    }

    fun setAiTruncateLimit(value: Int) {
        SettingsManager.aiTruncateLimit = value
        aiTruncateLimit.intValue = value
    }

    /**
     * The manager resets its stored values first, then load reads them back, so every holder
     * matches storage afterwards.
     */
    fun resetAll() {
        SettingsManager.resetAll()
        load()
    }

    /**
     * A missing file, or a path that is a directory, gives an empty string rather than an error.
     */
    fun readR2rc(context: Context) = SettingsManager.r2rcFile(context).takeIf { it.isFile }?.readText().orEmpty()

    fun saveR2rc(context: Context, text: String) = SettingsManager.r2rcFile(context).writeText(text)

    /** Lists the folders the user granted through the system picker. */
    fun loadTreeAccess(context: Context) {
        treeAccess.value = context.contentResolver.persistedUriPermissions
            .filter { DocumentsContract.isTreeUri(it.uri) }
            .map {
                val id = DocumentsContract.getTreeDocumentId(it.uri)
                // The label is the id's text after its last slash, then after its first colon:
                // "primary:Download/apks" gives "apks", and "primary:Download" gives "Download".
                // An id like "primary:" leaves an empty label, so the full id is shown instead.
                PersistedTreeAccess(it.uri, id.substringAfterLast('/').substringAfter(':').ifEmpty { id }, id)
            }
    }

    fun revokeTreeAccess(context: Context, uri: Uri) {
        context.contentResolver.releasePersistableUriPermission(
            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        // The list is rebuilt after the release, so the revoked folder drops out of treeAccess
        // straight away.
        loadTreeAccess(context)
    }
}
