/*
 * Forwards the plugin id and the string argument to the runtime's import-class payload call.
 */
package top.melvodor.r2droid.feature.plugin

class ImportClassHandler(private val context: PluginRuntime.RunContext) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = PluginRuntime.androidImportClassPayload(context.pluginId, arg as String)
}
