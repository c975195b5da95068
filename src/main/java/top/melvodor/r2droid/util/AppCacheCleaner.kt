/*
 * Deletes everything under the internal and external cache dirs, keeping the dirs themselves, and
 * totals the bytes of the files it removed.
 */
package top.melvodor.r2droid.util

import android.content.Context
import java.io.File

/** Empties the app's cache dir and the shared (external) cache. */
object AppCacheCleaner {
    data class Result(val freedBytes: Long, val sharedCacheCleared: Boolean)

    fun clearAppCache(context: Context): Result {
        var freed = 0L
        fun clear(dir: File?): Boolean {
            var ok = true
            dir?.listFiles()?.forEach { top ->
                top.walkBottomUp().forEach { f ->
                    val size = if (f.isFile) f.length() else 0L
                    // Children are visited before their parent, so a folder is deleted after its
                    // contents. A file's size counts only if its delete succeeds, and any failed
                    // delete marks that dir as not cleared.
                    if (f.delete()) freed += size else ok = false
                }
            }
            return ok
        }
        clear(context.cacheDir)
        /**
         * Only the external cache's outcome is reported; a null externalCacheDir counts as
         * cleared.
         */
        val shared = clear(context.externalCacheDir)
        return Result(freed, shared)
    }
}
