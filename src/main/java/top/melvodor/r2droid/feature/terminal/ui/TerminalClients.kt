/*
 * Connects the Termux terminal view and session to this screen. The view client opens the soft
 * keyboard on a tap and answers the view's modifier queries from the caller's CTRL and ALT
 * lambdas. The session client redraws the view whenever the session's text changes or the session
 * ends.
 */
package top.melvodor.r2droid.feature.terminal.ui

import android.content.Context
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import com.termux.terminal.TerminalSession
import com.termux.terminal.TerminalSessionClient
import com.termux.view.TerminalView
import com.termux.view.TerminalViewClient

/** Shows the keyboard on a tap; CTRL and ALT come from the extra keys bar. */
class TerminalScreenViewClient(
    private val view: TerminalView,
    private val context: Context,
    private val ctrl: () -> Boolean,
    private val alt: () -> Boolean
) : TerminalViewClient {
    override fun onSingleTapUp(e: MotionEvent) {
        view.requestFocus()
        context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The lambda is read at each query, so a toggle on the extra keys bar applies to the next key
     * without rebuilding the client.
     */
    override fun readControlKey() = ctrl()

    override fun readAltKey() = alt()
}

class TerminalScreenSessionClient(private val view: TerminalView, private val context: Context) : TerminalSessionClient {
    override fun onTextChanged(changedSession: TerminalSession) = view.onScreenUpdated()

    override fun onSessionFinished(finishedSession: TerminalSession) = view.onScreenUpdated()
}
