/*
 * Gives plugin JavaScript a function that passes a string message with the plugin's id to
 * PluginRuntime.androidReleasePayload.
 */
package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope

internal class AndroidReleaseBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding<Any?> {
    override operator fun invoke(args: Array<Any?>): Any? {
        // If the first argument is missing or is not a string, this cast throws.
        val message = args[0] as String
        return PluginRuntime.androidReleasePayload(context.pluginId, message)
    }
}
