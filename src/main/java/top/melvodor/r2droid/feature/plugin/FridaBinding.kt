/*
 * Gives plugin JavaScript a function that runs a Frida script string for the calling plugin, but
 * only once the FRIDA permission check has passed.
 */
package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope

internal class FridaBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding<Any?> {

    override operator fun invoke(args: Array<Any?>): Any? {
        val script = args[0] as String
        // This check comes first, so the script reaches executeFridaScript only after
        // requirePermission returns.
        PluginRuntime.requirePermission(context, PluginRuntime.Permission.FRIDA)
        return PluginRuntime.executeFridaScript(context, script)
    }
}
