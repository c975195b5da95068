/*
 * Lets plugin JavaScript run an r2 command through R2PipeManager once the R2 permission check has
 * passed, and returns the output text.
 */
package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope

import kotlinx.coroutines.runBlocking

import top.melvodor.r2droid.util.R2PipeManager

internal class R2CommandBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding<Any?> {

    override operator fun invoke(args: Array<Any?>): Any? {
        val command = args[0] as String
        PluginRuntime.requirePermission(context, PluginRuntime.Permission.R2)
        // runBlocking lets this synchronous binding call the suspend execute function and blocks
        // the calling thread until it finishes; a failure comes back as an "Error: " string, not
        // as an exception.
        return runBlocking { R2PipeManager.execute(command) }.getOrElse { error -> "Error: ${error.message}" }
    }
}
