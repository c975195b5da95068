/*
 * Appends a call to a validated function name after the plugin's script and runs both in the
 * plugin's script context, returning any failure, including a rejected name, as a failed Result.
 */
package top.melvodor.r2droid.feature.plugin

import kotlin.text.Regex
import kotlin.text.trim

internal suspend fun PluginRuntime.runPluginScriptFunction(
    pluginId: String,
    functionName: String,
    script: String
): Result<String> {
    return runCatching {
        val context = createContext(pluginId)
        val safeName = functionName.trim()
        // Only plain or dotted identifiers may be called
        require(safeName.matches(Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*"))) {
            "invalid function name: $functionName"
        }
        // The semicolon ends any unterminated last statement of the script; for the name "
        // app.init " the appended line becomes ";app.init();".
        val callScript = "$script\n;${safeName}();"
        executePluginScript(context, callScript)
    }
}
