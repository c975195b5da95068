/*
 * After the process permission check, reports whether the named process is alive as the string
 * "true" or "false".
 */
package top.melvodor.r2droid.feature.plugin

class IsProcessAliveHandler(private val context: PluginRuntime.RunContext) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        PluginRuntime.requirePermission(context, PluginRuntime.Permission.PROCESS)
        return if (PluginRuntime.isProcessAlive(context, arg as String)) "true" else "false"
    }
}
