/*
 * Evaluates plugin source in the given QuickJs engine under the filename main.js.
 */
package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.QuickJs

internal suspend fun evaluatePluginCode(js: QuickJs, code: String): Any? {
    return js.evaluate<Any?>(
        code = code,
        filename = "main.js"
    )
}
