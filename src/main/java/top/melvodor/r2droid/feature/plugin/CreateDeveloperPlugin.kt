/*
 * Suspends while PluginManager creates a developer plugin from the request.
 */
package top.melvodor.r2droid.feature.plugin

suspend fun createDeveloperPlugin(request: DeveloperPluginCreateRequest) {
    PluginManager.createDeveloperPlugin(request)
}
