/*
 * Suspending action that asks PluginManager to install a plugin from the zip at the given Uri; the
 * scope is unused.
 */
package top.melvodor.r2droid.feature.plugin

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

internal class InstallFromZipAction(private val uri: Uri) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        PluginManager.installFromZipUri(uri)
    }
}
