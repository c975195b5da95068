/*
 * Holds ready-made composable lambdas, most of which draw a single Text or Icon, so screens can
 * pass them as slot content (titles, labels, icons, button bodies) without writing a new lambda at
 * each call site. The nested AiChatScreenKt object groups the chat screen's pieces, while the
 * provider settings pieces sit directly on the outer object. All are plain vals, created once when
 * their object is first used, and none holds any state. Strings are looked up with stringResource
 * only when a lambda runs, so they follow the locale and configuration in effect at that
 * composition. Lambdas with a RowScope or LazyItemScope receiver fit slots that expect that
 * receiver, such as Material button content or lazy list items.
 */
package top.melvodor.r2droid.feature.ai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.R

object ComposableSingletons {
    // Shared composable lambdas used by the AI chat screen and its dialogs.
    object AiChatScreenKt {
        internal val noProviderHint: @Composable () -> Unit = @Composable {
            Text(stringResource(R.string.ai_no_provider_hint))
        }
        internal val historyIcon: @Composable () -> Unit = @Composable {
            Icon(Icons.Default.History, stringResource(R.string.ai_history))
        }
        internal val systemPromptIcon: @Composable () -> Unit = @Composable {
            Icon(Icons.Default.Psychology, stringResource(R.string.ai_system_prompt))
        }
        internal val newChatIcon: @Composable () -> Unit = @Composable {
            Icon(Icons.Default.Add, stringResource(R.string.ai_new_chat))
        }
        /**
         * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
         * The scope itself is unused, and the lambda only calls ThinkingIndicator.
         */
        internal val thinkingIndicatorItem: @Composable LazyItemScope.() -> Unit = @Composable {
            ThinkingIndicator()
        }
        /**
         * The null contentDescription marks this arrow as decorative, so accessibility services
         * skip it. It has the same 20.dp size as expandDownIcon below.
         */
        internal val collapseUpIcon: @Composable () -> Unit = @Composable {
            Icon(Icons.Default.KeyboardArrowUp, null, Modifier.size(20.dp))
        }
        internal val expandDownIcon: @Composable () -> Unit = @Composable {
            Icon(Icons.Default.KeyboardArrowDown, null, Modifier.size(20.dp))
        }
        internal val deleteDialogTitle: @Composable () -> Unit = @Composable {
            Text(stringResource(R.string.ai_history_delete_title))
        }
        internal val deleteDialogMessage: @Composable () -> Unit = @Composable {
            Text(stringResource(R.string.ai_history_delete_message))
        }
        /**
         * The RowScope receiver matches the content slot of Material buttons, which is where this
         * and the other RowScope texts are meant to go.
         */
        internal val deleteConfirmButtonText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.home_delete_confirm))
        }
        /**
         * This renders exactly the same dialog_cancel text as cancelButtonText below. The edit and
         * resend cancel texts use the separate ai_cancel resource instead.
         */
        internal val cancelButtonTextDialog: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.dialog_cancel))
        }
        internal val historyText: @Composable () -> Unit = @Composable {
            Text(stringResource(R.string.ai_history))
        }
        /**
         * The error color tint sets this apart from the outer object's deleteIcon of the same
         * name, which is untinted. Callers tell the two apart by their qualifier, AiChatScreenKt
         * or the outer object.
         */
        internal val deleteIcon: @Composable () -> Unit = @Composable {
            Icon(
                Icons.Default.Delete,
                stringResource(R.string.ai_delete),
                tint = MaterialTheme.colorScheme.error
            )
        }
        internal val cancelButtonText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.dialog_cancel))
        }
        internal val systemPromptText: @Composable () -> Unit = @Composable {
            Text(stringResource(R.string.ai_system_prompt))
        }
        internal val promptLabel: @Composable () -> Unit = @Composable {
            Text(stringResource(R.string.ai_prompt_label))
        }
        internal val saveButtonText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.ai_save))
        }
        internal val promptResetButtonText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.ai_prompt_reset))
        }
        /**
         * This uses ai_cancel, not dialog_cancel, so translating one of the two resources does not
         * change the other.
         */
        internal val cancelButtonTextEdit: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.ai_cancel))
        }
        internal val resendButtonText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.ai_resend))
        }
        internal val cancelButtonTextResend: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.ai_cancel))
        }
        internal val editMessageText: @Composable () -> Unit = @Composable {
            Text(stringResource(R.string.ai_edit_message))
        }
    }

    // Static composable content used by the AI provider settings screen.
    internal val addProviderIcon: @Composable () -> Unit = { Icon(
        imageVector = Icons.Default.Add,
        contentDescription = stringResource(R.string.ai_provider_add)
    ) }
    internal val deleteProviderTitle: @Composable () -> Unit = { Text(stringResource(R.string.ai_provider_delete_title)) }
    /**
     * The error color marks this as the destructive action, in contrast to cancelDeleteButtonText
     * beside it.
     */
    internal val deleteButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ai_delete), color = MaterialTheme.colorScheme.error) }
    internal val cancelDeleteButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ai_cancel)) }
    internal val editIcon: @Composable () -> Unit = { Icon(
        Icons.Default.Edit,
        contentDescription = stringResource(R.string.ai_edit)
    ) }
    internal val deleteIcon: @Composable () -> Unit = { Icon(
        Icons.Default.Delete,
        contentDescription = stringResource(R.string.ai_delete)
    ) }
    /**
     * This is a decorative check mark with no content description, limited to 16.dp in height.
     */
    internal val selectedCheckIcon: @Composable () -> Unit = { Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.height(16.dp)) }
    internal val providerNameLabel: @Composable () -> Unit = { Text(stringResource(R.string.ai_provider_name)) }
    internal val baseUrlLabel: @Composable () -> Unit = { Text(stringResource(R.string.ai_provider_base_url)) }
    /**
     * The hint is a literal rather than a string resource, so it looks the same in every locale.
     */
    internal val baseUrlPlaceholder: @Composable () -> Unit = { Text("https://api.openai.com/v1") }
    internal val apiKeyLabel: @Composable () -> Unit = { Text(stringResource(R.string.ai_provider_api_key)) }
    /**
     * This is a literal hint text, not a stored or default key value.
     */
    internal val apiKeyPlaceholder: @Composable () -> Unit = { Text("sk-...") }
    /**
     * Sized with SwitchDefaults.IconSize, which is Material3's icon size for a switch thumb. It is
     * paired with switchUncheckedIcon so one icon can be shown for each switch state.
     */
    internal val switchCheckedIcon: @Composable () -> Unit = { Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(SwitchDefaults.IconSize),
    ) }
    internal val switchUncheckedIcon: @Composable () -> Unit = { Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = null,
        modifier = Modifier.size(SwitchDefaults.IconSize),
    ) }
    internal val modelsHintLabel: @Composable () -> Unit = { Text(stringResource(R.string.ai_provider_models_hint)) }
    /**
     * This is a literal example of comma-separated model names, shown to hint at the input format
     * the field expects.
     */
    internal val modelsPlaceholder: @Composable () -> Unit = { Text("gpt-4o, gpt-4o-mini, ...") }
    /**
     * This has the same name and ai_save resource as AiChatScreenKt.saveButtonText, but it is a
     * separate val on the outer object.
     */
    internal val saveButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ai_save)) }
    internal val cancelEditButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ai_cancel)) }
    internal val selectModelsTitle: @Composable () -> Unit = { Text(stringResource(R.string.ai_provider_select_models)) }
    /**
     * The confirm and cancel texts of the model selection dialog; cancelSelectButtonText reuses
     * ai_cancel.
     */
    internal val confirmButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ai_confirm)) }
    internal val cancelSelectButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ai_cancel)) }
}
