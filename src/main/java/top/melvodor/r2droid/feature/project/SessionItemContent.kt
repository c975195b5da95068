/*
 * Renders one row of the session drawer's lazy list from an index into the drawer's item list. The
 * drawer creates it with that list, its coroutine scope and drawer state, and the collected
 * session states, then calls its invoke extension inside the LazyColumn's item block. It marks the
 * row selected by comparing ids with the active one. It also builds two callbacks, each remembered
 * against its inputs: one switches to the session and one closes it.
 */
package top.melvodor.r2droid.feature.project

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import top.melvodor.r2droid.util.R2PipeManager.R2Session

/**
 * Item content of the session list in the project drawer: one drawer entry per session.
 */
class SessionItemContent(
    private val items: List<Any?>,
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val sessions: State<Map<String, R2Session>>,
    private val context: Context,
    private val onNavigateBack: () -> Unit,
    private val activeSessionId: State<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws ClassCastException if items holds anything other than an R2Session.
        val session = items[index] as R2Session
        // Reading activeSessionId.value here makes this item recompose when the active session
        // changes.
        val selected = session.sessionId == activeSessionId.value
        // Keyed on the session, scope and drawer state, so the same callback object survives
        // recompositions until one of them changes.
        val onActivate = remember(session, drawerScope, drawerState) {
            SwitchSessionAndCloseDrawer(session, drawerScope, drawerState)
        }
        // Keyed on every value handed to CloseSessionAction, so the callback is rebuilt whenever
        // any of them changes.
        val onDisconnect = remember(drawerScope, sessions, context, session, onNavigateBack) {
            CloseSessionAction(drawerScope, session, onNavigateBack, sessions, context)
        }
        SessionDrawerItem(
            session.projectInfo.title,
            session.projectInfo.subtitle,
            selected,
            session.isFridaSession,
            onActivate,
            onDisconnect
        )
    }
}
