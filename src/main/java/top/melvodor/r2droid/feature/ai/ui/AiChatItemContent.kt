/*
 * Renders the message at the given index as a MessageBubble and wires its actions: copy puts the
 * text on the system clipboard and shows a toast, select-copy and edit write to caller-owned
 * states, and regenerate and delete send the message id to the view model. Edit is offered only
 * for user messages and regenerate only for assistant ones.
 */
package top.melvodor.r2droid.feature.ai.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.ai.AiEvent
import top.melvodor.r2droid.feature.ai.AiViewModel
import top.melvodor.r2droid.feature.ai.data.ChatMessage
import top.melvodor.r2droid.feature.ai.data.ChatRole

@Composable
fun LazyItemScope.AiChatItemContent(
    items: List<ChatMessage>,
    index: Int,
    context: Context,
    viewModel: AiViewModel,
    selectCopyTextState: MutableState<String?>,
    editingMessageIdState: MutableState<String?>,
    editingTextState: MutableState<String>
) {
    // Each callback is remembered with what it captures as keys, so it is rebuilt only when
    // context, msg or viewModel change; onSelectCopy has no key.
    val msg = items[index]; MessageBubble(message = msg,
        onCopy = remember(context) { { text: String -> val cb=context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager; cb.setPrimaryClip(ClipData.newPlainText("AI Chat",text)); Toast.makeText(context,R.string.ai_copied,Toast.LENGTH_SHORT).show() } },
        onSelectCopy = remember { { text: String -> selectCopyTextState.value = text } },
        onEdit = if (msg.role == ChatRole.User) remember(msg) { { editText: String -> editingMessageIdState.value = msg.id; editingTextState.value = editText } } else null,
        onRegenerate = if (msg.role == ChatRole.Assistant) remember(viewModel, msg) { { viewModel.onEvent(AiEvent.RegenerateFrom(msg.id)) } } else null,
        onDelete = remember(viewModel, msg) { { viewModel.onEvent(AiEvent.DeleteMessage(msg.id)) } }
    )
}
