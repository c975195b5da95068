/*
 * Forwards the plugin id and the string argument to the runtime's launch-intent payload call.
 */
package top.melvodor.r2droid.feature.plugin

class LaunchIntentHandler(private val context: PluginRuntime.RunContext) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = PluginRuntime.androidGetLaunchIntentForPackagePayload(context.pluginId, arg as String)
}
