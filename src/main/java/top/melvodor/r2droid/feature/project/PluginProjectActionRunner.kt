/*
 * Holds a context and a plugin project action descriptor so that executePluginProjectAction can be
 * run later from a coroutine.
 */
package top.melvodor.r2droid.feature.project

import android.content.Context

import top.melvodor.r2droid.feature.plugin.PluginProjectActionDescriptor

internal class PluginProjectActionRunner(
    private val context: Context,
    private val descriptor: PluginProjectActionDescriptor
) {
    suspend fun run() {
        executePluginProjectAction(context, descriptor)
    }
}
