package top.melvodor.r2droid.feature.plugin

import kotlinx.coroutines.CompletableDeferred

/**
 * Registers a pending directory picker request and awaits its result.
 */
internal suspend fun PluginRuntime.pickDirectory(pluginId: String, requestId: String): Result<String> {
    return runCatching {
        val context = createContext(pluginId)
        requirePermission(context, PluginRuntime.Permission.SAF_PICKER)

        val key = pickerKey(pluginId, requestId)
        // Only one request per plugin and request id may wait at a time; a duplicate fails rather
        // than replacing the waiting deferred, and leaves its key in the pending map.
        if (pendingDirPickers.containsKey(key)) return Result.failure(IllegalStateException("picker request already pending"))

        val deferred = CompletableDeferred<String>()
        pendingDirPickers[key] = deferred
        launchPicker(key, true)
        deferred.await().also { pendingDirPickers.remove(key) }
    }.onFailure {
        // Any other failure, including cancellation while awaiting, drops the key from the pending map.
        pendingDirPickers.remove(pickerKey(pluginId, requestId))
    }
}
