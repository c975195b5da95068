/*
 * Makes session the active R2PipeManager session and then closes the drawer; the switch happens at
 * once, while the suspending close is launched in drawerScope.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.melvodor.r2droid.util.R2PipeManager

class SwitchSessionAndCloseDrawer(
    private val session: R2PipeManager.R2Session,
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        R2PipeManager.switchActiveSession(session.sessionId)
        drawerScope.launch { drawerState.close() }
    }
}
