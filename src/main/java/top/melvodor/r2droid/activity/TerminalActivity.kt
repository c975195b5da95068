/*
 * Runs a shell session in a terminal view for a command passed in by intent. The activity creates
 * a Termux TerminalSession from R2Runtime's launch settings, attaches it to the view, and writes
 * the startup command. It then adds an extra-keys bar whose Ctrl and Alt toggles the view client
 * consumes on the next key. The session is ended when the activity is destroyed.
 */
package top.melvodor.r2droid.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import com.termux.terminal.TerminalSession
import top.melvodor.r2droid.databinding.TerminalActivityLayoutBinding
import top.melvodor.r2droid.feature.terminal.ui.ExtraKeysBar
import top.melvodor.r2droid.feature.terminal.ui.TerminalScreenSessionClient
import top.melvodor.r2droid.feature.terminal.ui.TerminalScreenViewClient
import top.melvodor.r2droid.util.R2Runtime

/** A terminal for plugin entries: runs the "startup_command" extra in a new session. */
class TerminalActivity : ComponentActivity() {
    private var session: TerminalSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = TerminalActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Shared by the keys bar and the view client. The client's readers return the flag and
        // clear it, so a tapped Ctrl applies to one key only: with Ctrl on, pressing c reads true
        // and resets it to false.
        var ctrl by mutableStateOf(false)
        var alt by mutableStateOf(false)
        val view = binding.terminalView
        view.setTextSize(40)
        view.setTerminalViewClient(TerminalScreenViewClient(view, this, { ctrl.also { ctrl = false } }, { alt.also { alt = false } }))
        val launch = R2Runtime.buildTerminalLaunch(this)
        // 2000 is the number of transcript rows kept for scrollback.
        val s = TerminalSession(launch.executable, launch.workingDirectory, launch.args, launch.environment, 2000,
            TerminalScreenSessionClient(view, this))
        session = s
        view.attachSession(s)
        view.requestFocus()
        // The trailing carriage return submits the command like Enter; with no extra, nothing is
        // written.
        intent.getStringExtra("startup_command")?.let { s.write(it + "\r") }
        binding.extraKeysContainer.addView(ComposeView(this).apply {
            setContent { ExtraKeysBar({ s.write(it) }, ctrl, alt, { ctrl = !ctrl }, { alt = !alt }) }
        })
    }

    override fun onDestroy() {
        // Ends the shell process if it is still running when the activity goes away.
        session?.finishIfRunning()
        super.onDestroy()
    }
}
