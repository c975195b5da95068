package top.melvodor.r2droid.feature.project

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.feature.plugin.PluginManager
import top.melvodor.r2droid.feature.plugin.PluginProjectActionDescriptor
import top.melvodor.r2droid.feature.plugin.PluginRuntime
import top.melvodor.r2droid.feature.plugin.runPluginScript
import top.melvodor.r2droid.feature.plugin.runPluginScriptFunction

/** Runs a plugin's project action (its function in the entry script, or its inline script) and toasts the result. */
internal suspend fun executePluginProjectAction(context: Context, descriptor: PluginProjectActionDescriptor) {
    val action = descriptor.action
    val result = withContext(Dispatchers.IO) {
        val id = descriptor.pluginId
        if (action.function != null) PluginRuntime.runPluginScriptFunction(id, action.function, action.script ?: PluginManager.entryScript(id))
        else PluginRuntime.runPluginScript(id, action.script.orEmpty())
    }
    val text = result.getOrElse { "Error: ${it.message}" }
    if (text.isNotBlank()) Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, Toast.LENGTH_LONG).show() }
}
