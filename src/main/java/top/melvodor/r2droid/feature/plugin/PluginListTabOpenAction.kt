/*
 * Opens a plugin's entry point: a page entry is handed to the caller, and otherwise a terminal
 * entry starts the terminal activity with a startup command.
 */
package top.melvodor.r2droid.feature.plugin

import android.content.Context
import android.content.Intent
import top.melvodor.r2droid.activity.TerminalActivity

internal class PluginListTabOpenAction(
    private val plugin: InstalledPlugin,
    private val onOpenPage: (String, PluginPage) -> Unit,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val manifest = plugin.manifest
        val page = manifest?.entry?.page
        val terminal = manifest?.entry?.terminal
        // A page wins when both entries exist; with no manifest or neither entry, nothing happens.
        if (page != null) {
            onOpenPage(plugin.state.id, page)
        } else if (terminal != null) {
            // Falls back to the raw command when it cannot be resolved.
            val command = PluginRuntime.resolveTerminalStartupCommand(plugin.state.id, terminal.command)
                .getOrElse { terminal.command }
            // The resolved or raw command travels to the activity as the startup_command extra.
            context.startActivity(Intent(context, TerminalActivity::class.java).putExtra("startup_command", command))
        }
    }
}
