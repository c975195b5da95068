/*
 * Reads a text file from the plugin's data directory for JavaScript callers, after checking the
 * FILE_READ permission.
 */
package top.melvodor.r2droid.feature.plugin

internal class PluginFileReader(private val context: PluginRuntime.RunContext) : ((Any?) -> Any?) {
    override operator fun invoke(path: Any?): Any? {
        val relativePath = path as String
        PluginRuntime.requirePermission(context, PluginRuntime.Permission.FILE_READ)
        val file = PluginRuntime.resolvePluginDataFile(context, relativePath)
        // A missing file returns "", the same result as an empty file.
        return if (file.exists()) file.readText() else ""
    }
}
