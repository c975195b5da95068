/*
 * Provider settings: a list of providers with an add row, plus dialogs to create or edit a
 * provider, confirm a deletion and pick fetched models. The caller holds dialog visibility as
 * nullable MutableState values; setting editing to a provider opens ProviderDialog, whose save
 * goes to viewModel.saveProvider. ProviderDialog keeps each field as its own state and builds an
 * AiProvider only on save, splitting the comma-separated model list. Fetching models launches
 * fetchProviderModels in the dialog's coroutine scope with the states it may update, and
 * ModelSelector shows while showModelSelector is true.
 */
package top.melvodor.r2droid.feature.ai.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.ai.AiViewModel
import top.melvodor.r2droid.feature.ai.data.AiProvider
import top.melvodor.r2droid.feature.ai.ui.ComposableSingletons as S

/** The AI providers: pick the active model, add, edit or delete a provider. */
@Composable
fun AiProviderSettings(viewModel: AiViewModel) {
    // Kept as a State rather than read through by, because ProviderItem receives it directly.
    val config = viewModel.settings.collectAsState()
    val editing = remember { mutableStateOf<AiProvider?>(null) }
    val deleting = remember { mutableStateOf<AiProvider?>(null) }
    val providers = config.value.providers
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)) {
        // Items are keyed by provider id; every item gets the null content type.
        items(providers.size, ItemKeyFunction({ it.id }, providers), ItemContentTypeFunction(NullContentType, providers)) { index ->
            ProviderItem(index, providers, viewModel, config, editing, deleting)
        }
        item {
            ListItem(headlineContent = { Text(stringResource(R.string.ai_provider_add)) },
                leadingContent = { IconButton({ editing.value = AiProvider(name = "", baseUrl = "", apiKey = "") }, content = S.addProviderIcon) })
        }
    }
    // Both save and dismiss clear editing, which closes the dialog.
    editing.value?.let { ProviderDialog(it, { p -> viewModel.saveProvider(p); editing.value = null }) { editing.value = null } }
    // Confirming calls deleteProvider with the provider's id and closes; the text shows the
    // provider's name.
    deleting.value?.let { p ->
        AlertDialog({ deleting.value = null }, title = S.deleteProviderTitle, text = { Text(p.name) },
            confirmButton = { TextButton({ viewModel.deleteProvider(p.id); deleting.value = null }, content = S.deleteButtonText) },
            dismissButton = { TextButton({ deleting.value = null }, content = S.cancelDeleteButtonText) })
    }
}

/**
 * One provider with edit and delete buttons and a chip per model. A chip is selected only when
 * this provider is active and its model is the active one, because two providers may list the same
 * model name.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProviderCard(
    provider: AiProvider,
    isActive: Boolean,
    activeModelName: String?,
    onSelectModel: (String) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(provider.name, style = MaterialTheme.typography.titleMedium)
                    Text(provider.baseUrl, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                IconButton(onEdit, content = S.editIcon)
                IconButton(onDelete, content = S.deleteIcon)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                provider.models.forEach { model ->
                    val selected = isActive && model == activeModelName
                    FilterChip(selected, { onSelectModel(model) }, { Text(model) }, leadingIcon = if (selected) S.selectedCheckIcon else null)
                }
            }
        }
    }
}

/** Add or edit [initial]; it saves only with a name, a base URL and an API key. */
@Composable
private fun ProviderDialog(initial: AiProvider, onSave: (AiProvider) -> Unit, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Fields are copied from initial once, when the dialog first composes; edits live only in
    // these states until save.
    val name = remember { mutableStateOf(initial.name) }
    val baseUrl = remember { mutableStateOf(initial.baseUrl) }
    val apiKey = remember { mutableStateOf(initial.apiKey) }
    val sendThinking = remember { mutableStateOf(initial.sendThinking) }
    // Models are edited as comma-separated text, so ["a", "b"] shows as "a, b".
    val models = remember { mutableStateOf(initial.models.joinToString(", ")) }
    val fetchedModels = remember { mutableStateOf(emptyList<String>()) }
    val isFetching = remember { mutableStateOf(false) }
    val showModelSelector = remember { mutableStateOf(false) }
    val fetchError = remember { mutableStateOf<String?>(null) }
    // Fetching models needs a base URL and an API key; saving also needs a name.
    val complete = baseUrl.value.isNotBlank() && apiKey.value.isNotBlank()
    // An empty initial name marks a new provider and picks the add title.
    AlertDialog(onDismiss, title = { Text(stringResource(if (initial.name.isEmpty()) R.string.ai_provider_add else R.string.ai_edit)) }, text = {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            Field(name, S.providerNameLabel, null)
            Field(baseUrl, S.baseUrlLabel, S.baseUrlPlaceholder)
            Field(apiKey, S.apiKeyLabel, S.apiKeyPlaceholder)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.ai_provider_send_thinking), Modifier.weight(1f))
                Switch(sendThinking.value, { sendThinking.value = it },
                    thumbContent = if (sendThinking.value) S.switchCheckedIcon else S.switchUncheckedIcon)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) { Field(models, S.modelsHintLabel, S.modelsPlaceholder) }
                if (isFetching.value) CircularProgressIndicator(Modifier.size(24.dp))
                else IconButton({
                    // isFetching is set before launching, so the button turns into a spinner at
                    // once; any previous error is cleared.
                    isFetching.value = true
                    fetchError.value = null
                    // The coroutine is tied to the dialog's composition and is cancelled when the
                    // dialog leaves it.
                    scope.launch { fetchProviderModels(apiKey, baseUrl, fetchedModels, isFetching, showModelSelector, fetchError) }
                }, enabled = complete) { Icon(Icons.Default.CloudDownload, stringResource(R.string.ai_provider_fetch_models)) }
            }
            fetchError.value?.let {
                // The marker "empty" shows the localised no-models text; any other message is
                // shown as is.
                Text(if (it == "empty") stringResource(R.string.ai_provider_no_models) else it, color = MaterialTheme.colorScheme.error)
            }
        }
    }, confirmButton = {
        TextButton({
            // copy keeps initial's id, so saving an edited provider replaces the stored one.
            // Models are split on commas, trimmed and emptied entries dropped: " a, ,b " becomes
            // ["a", "b"].
            onSave(initial.copy(name = name.value.trim(), baseUrl = baseUrl.value.trim(), apiKey = apiKey.value.trim(),
                models = models.value.split(',').map { it.trim() }.filter { it.isNotEmpty() }, sendThinking = sendThinking.value))
        }, enabled = complete && name.value.isNotBlank(), content = S.saveButtonText)
    }, dismissButton = { TextButton(onDismiss, content = S.cancelEditButtonText) })
    // Opens over the provider dialog; it reads the fetched list and writes back into the models
    // text.
    if (showModelSelector.value) ModelSelector(fetchedModels.value, models, showModelSelector)
}

@Composable
private fun Field(value: MutableState<String>, label: @Composable () -> Unit, placeholder: (@Composable () -> Unit)?) {
    OutlinedTextField(value.value, { value.value = it }, Modifier.fillMaxWidth(), label = label, placeholder = placeholder, singleLine = true)
}

/** Check the fetched models to keep; confirm writes them into the models field. */
@Composable
private fun ModelSelector(fetched: List<String>, models: MutableState<String>, show: MutableState<Boolean>) {
    // Pre-checks the names already in the field that also appear in the fetched list. Confirm
    // writes only fetched models, so a typed name missing from that list is removed.
    val checked = remember { mutableStateOf(models.value.split(',').map { it.trim() }.filter { it in fetched }.toSet()) }
    AlertDialog({ show.value = false }, title = S.selectModelsTitle, text = {
        LazyColumn {
            items(fetched.size) { i ->
                val model = fetched[i]
                ListItem(headlineContent = { Text(model) },
                    trailingContent = if (model in checked.value) S.selectedCheckIcon else null,
                    modifier = Modifier.clickable {
                        // Tapping toggles the model in or out of the checked set.
                        checked.value = if (model in checked.value) checked.value - model else checked.value + model
                    })
            }
        }
    }, confirmButton = {
        TextButton({ models.value = fetched.filter { it in checked.value }.joinToString(", "); show.value = false }, content = S.confirmButtonText)
    }, dismissButton = { TextButton({ show.value = false }, content = S.cancelSelectButtonText) })
}
