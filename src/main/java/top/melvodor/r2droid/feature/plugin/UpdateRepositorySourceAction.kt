package top.melvodor.r2droid.feature.plugin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Renames oldRepo to newRepo; the input field is touched only after the update returns without
 * throwing.
 */
internal class UpdateRepositorySourceAction(
    private val oldRepo: String,
    private val newRepo: String,
    private val sourceInput: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        PluginManager.updateRepositorySource(oldRepo, newRepo)
        // Keep the input field in sync when it still shows the renamed source
        if (sourceInput.value == oldRepo) sourceInput.value = newRepo
    }
}
