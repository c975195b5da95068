/*
 * Draws one provider card in a lazy list and marks it active when its id matches the settings'
 * active provider id. Only the active card gets the active model name; every other card gets null.
 * Choosing a model sends SetProvider to the view model. Edit and delete only store the provider in
 * the given state holders for others to observe.
 */
package top.melvodor.r2droid.feature.ai.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import top.melvodor.r2droid.feature.ai.AiEvent
import top.melvodor.r2droid.feature.ai.AiViewModel
import top.melvodor.r2droid.feature.ai.data.AiProvider
import top.melvodor.r2droid.feature.ai.data.AiSettings

@Composable
fun LazyItemScope.ProviderItem(
    index: Int,
    items: List<AiProvider>,
    viewModel: AiViewModel,
    config: State<AiSettings>,
    editingProvider: MutableState<AiProvider?>,
    deletingProvider: MutableState<AiProvider?>
) {
    val provider = items[index]
    val isActive = provider.id == config.value.activeProviderId
    ProviderCard(
        provider = provider,
        isActive = isActive,
        activeModelName = if (isActive) config.value.activeModelName else null,
        onSelectModel = { model ->
            viewModel.onEvent(AiEvent.SetProvider(provider.id, model))
        },
        onEdit = { editingProvider.value = provider },
        onDelete = { deletingProvider.value = provider }
    )
}
