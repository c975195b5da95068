/*
 * Provides a toggle for the suggestion panel and the panel itself, which lists r2 help for the
 * first word typed. Help loads in a LaunchedEffect into remembered state, which the LazyColumn
 * draws. A click reports only the command name back to the caller.
 */
package top.melvodor.r2droid.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilledTonalIconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.util.R2Help
import top.melvodor.r2droid.util.R2HelpEntry

@Composable
fun CommandSuggestButton(showSuggestions: Boolean, onToggle: () -> Unit) {
    // checked mirrors showSuggestions from the caller. The new value is ignored, and onToggle
    // decides what changes.
    FilledTonalIconToggleButton(checked = showSuggestions, onCheckedChange = { onToggle() }, content = commandSuggestPromptLambda)
}

/** r2's help for the typed command (`<cmd>?`, or `?` when empty), filtered by what is typed. */
@Composable
fun CommandSuggestionPanel(currentInput: String, onSuggestionClick: (String) -> Unit) {
    val context = LocalContext.current
    // Only the first word counts, so '  pd 10' gives 'pd'.
    val typed = currentInput.trim().substringBefore(' ')
    var entries by remember { mutableStateOf(emptyList<R2HelpEntry>()) }
    // Keyed on that word, so typing arguments does not reload help. A new first word cancels the
    // running load and starts another.
    LaunchedEffect(typed) {
        // Any failure while loading help becomes an empty list; the groups are flattened into one
        // list of entries.
        val all = runCatching { R2Help.load(context, listOf("$typed?")) }.getOrDefault(emptyList()).flatMap { it.entries }
        // Entries starting with the typed word are kept, and if none do, all loaded entries show.
        // An empty word keeps everything.
        entries = all.filter { it.command.startsWith(typed) }.ifEmpty { all }
    }
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 220.dp).background(MaterialTheme.colorScheme.surfaceContainerHigh)) {
        items(entries) { entry ->
            Row(Modifier.fillMaxWidth().clickable { onSuggestionClick(entry.command) }.padding(horizontal = 12.dp, vertical = 6.dp)) {
                // Shows the command with its args, but a click sends entry.command alone.
                Text(entry.command + " " + entry.args, color = MaterialTheme.colorScheme.primary, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                Text("  " + entry.description, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
