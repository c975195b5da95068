package top.melvodor.r2droid.feature.plugin

import kotlinx.coroutines.CompletableDeferred

/**
 * Registers a pending file picker request and awaits its result.
 */
internal suspend fun PluginRuntime.pickFile(pluginId: String, requestId: String): Result<String> {
    return runCatching {
        val context = createContext(pluginId)
        requirePermission(context, PluginRuntime.Permission.SAF_PICKER)

        val key = pickerKey(pluginId, requestId)
        // Only one request per plugin and request id may wait at a time; a duplicate fails rather
        // than replacing the waiting deferred, and leaves its key in the pending map.
        if (pendingFilePickers.containsKey(key)) return Result.failure(IllegalStateException("picker request already pending"))

        val deferred = CompletableDeferred<String>()
        pendingFilePickers[key] = deferred
        launchPicker(key, false)
        deferred.await().also { pendingFilePickers.remove(key) }
    }.onFailure {
        // Any other failure, including cancellation while awaiting, drops the key from the pending map.
        pendingFilePickers.remove(pickerKey(pluginId, requestId))
    }
}
