/*
 * Installs the Android helper object into a plugin's QuickJS context, bound to the object named
 * "host", and returns the value of that evaluation.
 */
package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.QuickJs

internal suspend fun evaluateAndroidBridge(js: QuickJs, context: PluginRuntime.RunContext): Any? {
    // The bridge exposes Android classes only when the ANDROID_CLASS permission is granted.
    return js.evaluate<Any?>(
        code = PluginAndroidBridge.javascriptBridge(
            "host",
            context.permissions.contains(PluginRuntime.Permission.ANDROID_CLASS.key)
        ),
        filename = "main.js"
    )
}
