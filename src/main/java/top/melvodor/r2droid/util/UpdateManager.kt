/*
 * Fetches a JSON release description from the configured URL, takes its tag_name without a leading
 * v and compares it with the installed versionName. A positive comparison yields an UpdateInfo
 * with the release's html_url; otherwise the result is null. Every check overwrites available, so
 * a check that finds nothing also clears an earlier result, and dismiss clears it by hand.
 */
package top.melvodor.r2droid.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.plugin.compareVersions
import java.net.URL

data class UpdateInfo(val version: String, val url: String)

/** Asks [SettingsManager.updateUrl] for the latest release and compares it with the installed version. */
object UpdateManager {
    private val _available = MutableStateFlow<UpdateInfo?>(null)

    /** The update the last check found; the settings screen shows it. */
    val available = _available.asStateFlow()

    /** The newer release, or null when this version is the latest. Throws when the server cannot be read. */
    suspend fun checkForUpdate(context: Context): UpdateInfo? {
        val json = withContext(Dispatchers.IO) {
            Json.parseToJsonElement(URL(SettingsManager.updateUrl).readText()) as JsonObject
        }
        // Throws when tag_name is absent, as the cast above throws when the reply is not an
        // object; "v1.4.0" becomes "1.4.0", and a tag without a v stays as it is.
        val latest = json.getValue("tag_name").jsonPrimitive.content.removePrefix("v")
        val current = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        val info = if (compareVersions(latest, current) > 0) {
            UpdateInfo(latest, json["html_url"]?.jsonPrimitive?.content.orEmpty())
        } else {
            null
        }
        _available.value = info
        return info
    }

    fun dismiss() {
        _available.value = null
    }
}
