/*
 * Defines the serializable models for plugin manifests, catalog index entries and recorded install
 * state. It also provides a dotted-number version comparison, used to decide whether the current
 * version meets an entry's minimum API version.
 */
package top.melvodor.r2droid.feature.plugin

import kotlinx.serialization.Serializable

/** The plugin API this app offers; catalog entries name the lowest one they need. */
const val PLUGIN_API_VERSION = "1"

/**
 * Only id is required. Every other field has a default, so a manifest that contains just an id
 * still decodes.
 */
@Serializable
data class PluginManifest(
    val id: String,
    val version: String = "0",
    val name: String? = null,
    val description: String? = null,
    val author: String? = null,
    val apiVersion: String? = null,
    val permissions: List<String> = emptyList(),
    val ui: PluginUiOptions = PluginUiOptions(),
    val entry: PluginEntry? = null,
    val projectTabs: List<PluginProjectTab> = emptyList(),
    val projectActions: List<PluginProjectAction> = emptyList(),
    val screenTabs: List<PluginScreenTab> = emptyList(),
)

/** A catalog entry; url is the package ZIP, relative to the index or absolute. */
@Serializable
data class PluginIndexEntry(
    val id: String,
    val name: String,
    val version: String,
    val url: String,
    val description: String = "",
    val apiVersion: String? = null,
    val sha256: String? = null,
)

/**
 * Every field is required here, so a stored state missing any of them fails to decode.
 */
@Serializable
data class InstalledPluginState(
    val id: String,
    val version: String,
    val installDir: String,
    val enabled: Boolean,
    val sourceUrl: String,
    val sha256: String,
    val manifestPath: String,
    val installedAt: Long,
)

/**
 * manifest is nullable, and the screens fall back to state.id when it is absent.
 */
data class InstalledPlugin(val state: InstalledPluginState, val manifest: PluginManifest?)

data class DeveloperPluginCreateRequest(
    val id: String,
    val name: String,
    val version: String,
    val author: String,
    val description: String,
)

/** Compares dotted numeric versions; a missing part counts as 0. */
internal fun compareVersions(a: String, b: String): Int {
    /**
     * A part that is not an integer counts as 0. For example, "1.2-beta" becomes [1, 0], because
     * "2-beta" does not parse.
     */
    val x = a.trim().split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.trim().split('.').map { it.toIntOrNull() ?: 0 }
    /**
     * The shorter list is padded with zeros. So "1.2" against "1.2.0" returns 0, and "1.10"
     * against "1.9" is positive because 10 is greater than 9.
     */
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

/**
 * A null or blank minimum is always compatible. For example, a minimum of "2" with current "1"
 * compares as negative, so the result is incompatible.
 */
fun resolvePluginVersionCompatibility(minVersion: String?, currentVersion: String) = PluginVersionCompatibility(
    minVersion, currentVersion, minVersion.isNullOrBlank() || compareVersions(currentVersion, minVersion) >= 0
)
