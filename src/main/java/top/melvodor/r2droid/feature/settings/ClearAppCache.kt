/*
 * Runs the cache cleaner on the IO dispatcher, then toasts the freed size formatted for display,
 * or a failure message if the cleaner threw.
 */
package top.melvodor.r2droid.feature.settings

import android.content.Context
import android.text.format.Formatter
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.R
import top.melvodor.r2droid.util.AppCacheCleaner

/** Clears the app cache off the main thread and toasts a result summary. */
suspend fun clearAppCacheAndReport(context: Context) {
    runCatching {
        withContext(Dispatchers.IO) { AppCacheCleaner.clearAppCache(context) }
    }.onSuccess { result ->
        val freedSize = Formatter.formatShortFileSize(context, result.freedBytes)
        // When sharedCacheCleared is false, the partial message is chosen; both messages take the
        // formatted freed size as their argument.
        val messageRes = if (result.sharedCacheCleared) {
            R.string.settings_cache_cleared
        } else {
            R.string.settings_cache_cleared_partial
        }
        Toast.makeText(context, context.getString(messageRes, freedSize), Toast.LENGTH_SHORT).show()
    }.onFailure {
        Toast.makeText(context, context.getString(R.string.settings_cache_clear_failed), Toast.LENGTH_SHORT).show()
    }
}
