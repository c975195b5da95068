/*
 * Performs a GET request on the argument URL after checking that the plugin holds the network
 * permission.
 */
package top.melvodor.r2droid.feature.plugin

class HttpGetHandler(private val context: PluginRuntime.RunContext) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        PluginRuntime.requirePermission(context, PluginRuntime.Permission.NETWORK)
        return PluginRuntime.httpRequest("GET", arg as String, "", "")
    }
}
