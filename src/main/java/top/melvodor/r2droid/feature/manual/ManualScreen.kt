/*
 * Browses r2's built-in help as a tree of command prefixes and adds a search box over all of it.
 * Help comes from R2Help and is reloaded when the prefix changes. A non-blank query switches the
 * list to matches drawn from the root help and from every root's help. Otherwise the list shows
 * the root commands, or the entries under the current prefix. Tapping a row passes a prefix to
 * onNavigate, which opens this screen one level down.
 */
package top.melvodor.r2droid.feature.manual

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R
import top.melvodor.r2droid.util.ManualNode
import top.melvodor.r2droid.util.R2Help
import top.melvodor.r2droid.util.R2HelpEntry
import top.melvodor.r2droid.util.R2HelpGroup

/** The root commands (r2's `?`) when [prefix] is null, else the help of `<prefix>?`. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManualScreen(prefix: String?, onNavigate: (String) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // Only the query survives configuration changes; the help lists use plain remember, so the
    // effects load them again.
    var query by rememberSaveable { mutableStateOf("") }
    var roots by remember { mutableStateOf(emptyList<ManualNode>()) }
    var groups by remember { mutableStateOf(emptyList<R2HelpGroup>()) }
    var results by remember { mutableStateOf(emptyList<R2HelpEntry>()) }
    LaunchedEffect(prefix) {
        // A failed help load leaves an empty list rather than an error, so the screen shows
        // nothing.
        roots = runCatching { R2Help.roots(context) }.getOrDefault(emptyList())
        // Asks for "<prefix>?"; e.g. prefix "pd" loads the help of "pd?".
        if (prefix != null) groups = runCatching { R2Help.load(context, listOf("$prefix?")) }.getOrDefault(emptyList())
    }
    LaunchedEffect(query, roots) {
        // A blank query keeps the old results, but the list ignores them while the query is blank.
        if (query.isBlank()) return@LaunchedEffect
        // The effect reruns when roots arrive because the search covers "?" plus "<root>?" for
        // every root. E.g. roots "a" and "p" load "?", "a?" and "p?".
        val all = runCatching { R2Help.load(context, listOf("?") + roots.map { "${it.prefix}?" }) }.getOrDefault(emptyList())
        // Matches the command or the description, ignoring case. An entry found on several help
        // pages shows once, keyed by command plus args.
        results = all.flatMap { it.entries }.filter {
            it.command.contains(query.trim(), true) || it.description.contains(query.trim(), true)
        }.distinctBy { it.command + " " + it.args }
    }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(prefix ?: stringResource(R.string.feature_manual_title)) },
            navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletons.backIcon) }
        )
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = ComposableSingletons.searchHint,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
        )
        LazyColumn(Modifier.fillMaxSize()) {
            if (query.isNotBlank()) {
                // The items are typed as List<Any> so the key and content-type helpers can take
                // them; each row casts back to its real type.
                val items: List<Any> = results
                items(items.size, SearchResultsKey({ (it as R2HelpEntry).let { e -> e.command + " " + e.args } }, items),
                    SearchResultsContentType(SearchResultsContentTypeNull, items)) { i ->
                    val entry = items[i] as R2HelpEntry
                    NodeRow(ManualNode(entry.command, entry.args, entry.description), SearchResultsEntryAction(onNavigate, entry))
                }
            } else if (prefix == null) {
                // Roots are deduplicated by prefix because lazy-list keys must be unique.
                val items: List<Any> = roots.distinctBy { it.prefix }
                items(items.size, RootListKey({ (it as ManualNode).prefix }, items),
                    RootListContentType(RootListContentTypeNull, items)) { RootListItem(items, onNavigate)(this, it) }
            } else {
                // The first group's title and summary head the page.
                groups.firstOrNull()?.let { g ->
                    item { Text(g.title + "  " + g.summary, Modifier.padding(16.dp), fontFamily = FontFamily.Monospace) }
                }
                // The prefix's own entry is dropped so only subcommands remain; e.g. under "pd",
                // the "pd" line itself is left out.
                val items: List<Any> = groups.flatMap { it.entries }.filter { it.command != prefix }
                    .map { ManualNode(it.command, it.args, it.description) }.distinctBy { it.prefix }
                if (items.isNotEmpty()) item(content = ComposableSingletons.subcommandsHeader)
                items(items.size, NodeDetailKey({ (it as ManualNode).prefix }, items),
                    NodeDetailContentType(NodeDetailContentTypeNull, items)) { NodeDetailItem(items, onNavigate)(this, it) }
            }
        }
    }
}

@Composable
fun NodeRow(node: ManualNode, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row is the touch target.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(node.prefix + " " + node.args, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        if (node.description.isNotEmpty()) Text(node.description, style = MaterialTheme.typography.bodySmall)
    }
}
