package top.melvodor.r2droid.feature.plugin

import java.io.File
import kotlin.io.readText

suspend fun PluginManager.syncDeveloperWorkspacePlugins() {
    val dev = _developerConfig.value
    val existing = readInstalledStates()
    // Developer plugins are rebuilt from the workspace on every sync.
    val filtered = existing.filterNot { it.sourceUrl.startsWith("developer://") }.toMutableList()

    // When developer mode is off, the workspace is blank, or the folder is missing, every branch
    // saves the list without developer entries, so those entries disappear.
    if (!dev.enabled) {
        val sortedFiltered = filtered.sortedBy { it.id }
        if (existing.sortedBy { it.id } != sortedFiltered) {
            writeInstalledStates(sortedFiltered)
        }
        return
    }

    val workspace = dev.workspaceDir?.trim().orEmpty()
    if (workspace.isBlank()) {
        val sortedFiltered = filtered.sortedBy { it.id }
        if (existing.sortedBy { it.id } != sortedFiltered) {
            writeInstalledStates(sortedFiltered)
        }
        return
    }

    val root = File(workspace)
    if (!root.exists() || !root.isDirectory) {
        appendLog("[developer] workspace not found: $workspace")
        val sortedFiltered = filtered.sortedBy { it.id }
        if (existing.sortedBy { it.id } != sortedFiltered) {
            writeInstalledStates(sortedFiltered)
        }
        return
    }

    // Built from the unfiltered list, so a rescanned plugin keeps its earlier enabled flag and
    // installedAt time.
    val existingById = existing.associateBy { it.id }
    root.listFiles()
        ?.filter { it.isDirectory }
        ?.sortedBy { it.name.lowercase() }
        ?.forEach { dir ->
            val manifestFile = File(dir, "manifest.json")
            if (!manifestFile.exists()) return@forEach

            val parsed = runCatching {
                json.decodeFromString(PluginManifest.serializer(), manifestFile.readText())
            }.getOrElse { e ->
                appendLog("[developer] skip ${dir.name}: manifest parse failed (${e.message})")
                return@forEach
            }

            val pluginId = normalizePluginId(parsed.id)
            if (pluginId.isBlank()) {
                appendLog("[developer] skip ${dir.name}: invalid manifest.id")
                return@forEach
            }

            val previous = existingById[pluginId]
            filtered.removeAll { it.id == pluginId }
            // If hashing the directory throws, the entry is still added, with an empty sha256.
            filtered.add(
                InstalledPluginState(
                    id = pluginId,
                    version = parsed.version,
                    installDir = dir.absolutePath,
                    enabled = previous?.enabled ?: true,
                    sourceUrl = "developer://${dir.absolutePath}",
                    sha256 = runCatching { sha256Directory(dir) }.getOrDefault(""),
                    manifestPath = "manifest.json",
                    installedAt = previous?.installedAt ?: System.currentTimeMillis()
                )
            )
        }

    val sortedFiltered = filtered.sortedBy { it.id }
    // Both sides are sorted, so a change in order alone does not cause a write.
    if (existing.sortedBy { it.id } != sortedFiltered) {
        writeInstalledStates(sortedFiltered)
    }
}
