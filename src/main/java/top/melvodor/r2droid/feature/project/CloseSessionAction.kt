/*
 * Closes one session from the drawer, launching the work in drawerScope, and calls onNavigateBack
 * once it was the last open session.
 */
package top.melvodor.r2droid.feature.project

import android.content.Context
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.melvodor.r2droid.util.R2PipeManager

class CloseSessionAction(
    private val drawerScope: CoroutineScope,
    private val session: R2PipeManager.R2Session,
    private val onNavigateBack: () -> Unit,
    private val sessions: State<Map<String, R2PipeManager.R2Session>>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        drawerScope.launch {
            // The count is taken before cleanup changes the map, so a size of one or zero leads to
            // navigation afterwards.
            val isLastSession = sessions.value.size <= 1
            closeSessionAndCleanup(context, session.sessionId)
            if (isLastSession) onNavigateBack()
        }
    }
}
