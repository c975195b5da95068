/*
 * Draws the project screen's session drawer from the sessions and active id that R2PipeManager
 * publishes as state. SessionDrawerContent collects both states and copies the map's values into
 * one list. It hands that same list to the key lookup, the content-type lookup and
 * SessionItemContent, so all three read items in the same index order. Each row is a
 * SessionDrawerItem whose tap and close callbacks SessionItemContent builds. The button above the
 * list only calls onNewSession.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DrawerState
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.util.R2PipeManager

/** One session in the drawer: tap to make it active, the close icon to end it. */
@Composable
fun SessionDrawerItem(
    title: String,
    subtitle: String,
    selected: Boolean,
    isFridaSession: Boolean,
    onClick: () -> Unit,
    onDisconnect: () -> Unit
) {
    // The r2frida prefix is added only to the shown headline. Only the selected entry gets the
    // secondary container colour; every other entry uses the plain surface colour.
    ListItem(
        headlineContent = { Text(if (isFridaSession) "r2frida: $title" else title) },
        supportingContent = { Text(subtitle, style = MaterialTheme.typography.bodySmall) },
        trailingContent = { IconButton(onClick = onDisconnect, content = ComposableSingletonsProjectScreenKt.closeIcon) },
        colors = ListItemDefaults.colors(
            containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface
        ),
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/** The session drawer: every open session, and a button that opens another file. */
@Composable
internal fun SessionDrawerContent(drawerState: DrawerState, onNavigateBack: () -> Unit, onNewSession: () -> Unit) {
    // The scope is tied to this composable's place in the composition, so coroutines that the row
    // callbacks launch into it are cancelled when the drawer leaves.
    val drawerScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Both states are collected here, so the drawer recomposes whenever a session opens or closes
    // or the active id changes.
    val sessions = R2PipeManager.sessions.collectAsState()
    val activeSessionId = R2PipeManager.activeSessionId.collectAsState()
    // Rebuilt on each recomposition in the map's own iteration order.
    val items: List<Any?> = sessions.value.values.toList()
    // Built before the sheet so the item block below works on the same items list and state
    // objects as the key and content-type lookups.
    val content = SessionItemContent(items, drawerScope, drawerState, sessions, context, onNavigateBack, activeSessionId)
    ModalDrawerSheet {
        Column(Modifier.padding(16.dp)) {
            FilledTonalButton(
                onClick = onNewSession,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsProjectScreenKt.newSessionButtonContent
            )
        }
        LazyColumn {
            // Keys are session ids, so a row keeps its identity when rows before it go away. The
            // key lambda casts each item to R2Session. Every row has the single content type
            // "session", so any row's slot can be reused for another row.
            items(
                items.size,
                key = SessionKeyLookup({ (it as R2PipeManager.R2Session).sessionId }, items),
                contentType = SessionContentTypeLookup({ "session" }, items)
            ) { with(content) { invoke(it) } }
        }
    }
}
