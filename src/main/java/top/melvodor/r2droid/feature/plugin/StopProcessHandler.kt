/*
 * Checks the process permission before asking the runtime to stop the named process, and returns
 * its result unchanged.
 */
package top.melvodor.r2droid.feature.plugin

class StopProcessHandler(private val context: PluginRuntime.RunContext) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        PluginRuntime.requirePermission(context, PluginRuntime.Permission.PROCESS)
        return PluginRuntime.stopProcess(context, arg as String)
    }
}
