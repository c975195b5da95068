/*
 * Suspending action that passes the typed repository source to PluginManager, then clears the
 * input.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AddRepositorySourceAction(private val sourceInput: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        PluginManager.addRepositorySource(sourceInput.value)
        // Skipped if the add call throws, so the text stays.
        sourceInput.value = ""
    }
}
