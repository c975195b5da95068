package top.melvodor.r2droid.feature.project

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2PipeManager.R2Session

/**
 * Item content of the session list in the project drawer: one drawer entry per session.
 */
class SessionItemContent1(
    private val items: List<Any?>,
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val sessions: State<List<R2Session>>,
    private val context: Context,
    private val onNavigateBack: () -> Unit,
    private val activeSessionId: State<String?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 0x6 describe itemScope; when the caller left them unset, compare now: 0x4 means
        // changed, 0x2 means unchanged.
        if ((changed and 0x6) == 0) {
            changed = changed or (if (composer.changed(itemScope)) 0x4 else 0x2)
        }
        // Bits 0x30 do the same for index: 0x20 changed, 0x10 unchanged.
        if ((changed and 0x30) == 0) {
            changed = changed or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Masked with 0x93, the value 0x92 means both arguments are unchanged and bit 1 is clear,
        // so only then is the body skipped.
        if (composer.shouldExecute((changed and 0x93) != 0x92, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, changed, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws ClassCastException if items holds anything other than an R2Session.
            val session = items[index] as R2Session
            composer.startReplaceGroup(763647360)
            sourceInformation(
                composer,
                "CN(session)*158@7043L203,162@7290L455,153@6714L1061:ProjectScreen.kt#fwsxfa"
            )
            // Reading activeSessionId.value here makes this item recompose when the active session
            // changes.
            val selected = session.sessionId == activeSessionId.value
            val title = session.projectInfo.title
            val subtitle = session.projectInfo.subtitle
            val fridaSession = session.isFridaSession
            sourceInformationMarkerStart(composer, 1410119319, "CC(remember):ProjectScreen.kt#9igjgp")
            // The same callback instance is reused until session, drawerScope or drawerState
            // differs from the previous run.
            val activateInvalid = composer.changedInstance(session) or
                composer.changedInstance(drawerScope) or
                composer.changed(drawerState)
            var onActivate = composer.rememberedValue()
            if (activateInvalid || onActivate === Composer.Empty) {
                onActivate = object : () -> Unit {
                    override fun invoke() {
                        // Only closes the drawer; nothing else happens here.
                        drawerScope.launch { drawerState.close() }
                    }
                }
                composer.updateRememberedValue(onActivate)
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1410127475, "CC(remember):ProjectScreen.kt#9igjgp")
            // The disconnect callback is rebuilt when any value it captures differs, or when
            // session changes.
            val disconnectInvalid = composer.changedInstance(drawerScope) or
                composer.changed(sessions) or
                composer.changedInstance(context) or
                composer.changedInstance(session) or
                composer.changed(onNavigateBack)
            var onDisconnect = composer.rememberedValue()
            if (disconnectInvalid || onDisconnect === Composer.Empty) {
                onDisconnect = object : () -> Unit {
                    override fun invoke() {
                        drawerScope.launch {
                            // sessions.value is read only after disconnect() and close() have
                            // returned, so it reflects any change they made.
                            R2PipeManager.disconnect()
                            drawerState.close()
                            if (sessions.value.isEmpty()) {
                                // With no sessions left the screen is left, and the toast reports
                                // that navigation.
                                onNavigateBack()
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.drawer_disconnected_navigate_back),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.drawer_disconnected_session),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
                composer.updateRememberedValue(onDisconnect)
            }
            sourceInformationMarkerEnd(composer)
            // Both remembered values were stored as these function objects, so the casts hold.
            @Suppress("UNCHECKED_CAST")
            SessionDrawerItem(
                title,
                subtitle,
                selected,
                fridaSession,
                onActivate as () -> Unit,
                onDisconnect as () -> Unit,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous output of this item is kept.
            composer.skipToGroupEnd()
        }
    }
}
