package top.melvodor.r2droid.feature.plugin

import android.content.Context

// TerminalActivity (issue 11) has not landed: only pages open for now.
fun OpenPluginOnClick(plugin: InstalledPlugin, onOpenPage: (String, PluginPage) -> Unit, context: Context) {
    plugin.manifest?.entry?.page?.let { onOpenPage(plugin.state.id, it) }
}

internal fun openPluginTerminal(context: Context, pluginId: String, command: String) {
    PluginManager.appendLog("[terminal] $pluginId: no terminal for $command")
}
