/*
 * Walks the user through installing the Linux environment in four phases held in local state:
 * options, installing, failed and done. The screen opens in the done phase when ProotInstaller
 * already reports a ready environment. Otherwise it shows a rootfs list and a build mode choice,
 * both preset from SettingsManager. Install and retry switch to installing and run the setup in
 * the composable's scope. The next phase then comes from a fresh readiness check, not from the
 * install call. From failed or done the user can return to the options, and done offers a terminal
 * or onDone.
 */
package top.melvodor.r2droid.feature.prootsetup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.util.ProotInstaller
import top.melvodor.r2droid.feature.prootsetup.ComposableSingletonsProotSetupScreenKt as S

/**
 * The phase alone decides which block the column draws.
 */
private enum class Phase { OPTIONS, INSTALLING, FAILED, DONE }

/** Sets up the Linux environment: pick rootfs and mode, install, then open a terminal or go on. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProotSetupScreen(onBack: () -> Unit, onOpenTerminal: () -> Unit, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts at the rootfs whose alias matches the saved one, and falls back to the first option
    // when none matches; first throws if rootfsOptions is empty.
    var selectedRootfs by remember {
        mutableStateOf(ProotInstaller.rootfsOptions.firstOrNull { it.alias == SettingsManager.prootRootfsAlias }
            ?: ProotInstaller.rootfsOptions.first())
    }
    // Any saved mode other than manual, including none, starts as AUTO. It is kept as a State
    // object because that object itself is passed to the install calls.
    val selectedMode = remember {
        mutableStateOf(if (SettingsManager.prootBuildMode == "manual") ProotSetupMode.MANUAL else ProotSetupMode.AUTO)
    }
    // Checked only when the state is first created; after that, only run and the buttons change
    // the phase.
    var phase by remember { mutableStateOf(if (ProotInstaller.isEnvironmentReady(context)) Phase.DONE else Phase.OPTIONS) }
    // Install saves the choice and rebuilds; retry runs the saved choice again.
    fun run(retry: Boolean) {
        // Set before launching, so the options and buttons disappear at once and a second tap
        // cannot start another install while this one runs.
        phase = Phase.INSTALLING
        // The coroutine is cancelled if the screen leaves the composition, and the phase is then
        // never updated.
        scope.launch {
            if (retry) installProotRootfs(context, selectedRootfs, selectedMode)
            else applyProotSetup(selectedRootfs, context, selectedMode)
            // The result comes only from isEnvironmentReady, so a call that returns but leaves no
            // usable environment still shows FAILED.
            phase = if (ProotInstaller.isEnvironmentReady(context)) Phase.DONE else Phase.FAILED
        }
    }

    Scaffold(topBar = {
        TopAppBar(title = S.titleText, navigationIcon = { IconButton(onBack, content = S.backIcon) })
    }) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each branch draws into the same scrolling column, with its children spaced 8dp
            // apart.
            when (phase) {
                Phase.OPTIONS -> {
                    Text(stringResource(R.string.proot_rootfs_title), style = MaterialTheme.typography.titleMedium)
                    // Each rootfs is listed by its label; picking one changes only local state,
                    // and nothing here writes SettingsManager.
                    ProotSetupChoices(ProotInstaller.rootfsOptions.map { it to it.label }, selectedRootfs) { selectedRootfs = it }
                    Text(stringResource(R.string.proot_build_mode_title), style = MaterialTheme.typography.titleMedium)
                    ProotSetupChoices(
                        listOf(
                            ProotSetupMode.AUTO to stringResource(R.string.proot_build_mode_auto),
                            ProotSetupMode.MANUAL to stringResource(R.string.proot_build_mode_manual),
                        ),
                        selectedMode.value
                    ) { selectedMode.value = it }
                    Button({ run(retry = false) }) { Text(stringResource(R.string.proot_setup_install)) }
                }
                Phase.INSTALLING -> {
                    // Because the indicator is a child of the Column, align centres it while the
                    // text below stays start-aligned.
                    CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                    Text(stringResource(R.string.proot_setup_installing))
                }
                Phase.FAILED -> {
                    Text(stringResource(R.string.proot_setup_failed), color = MaterialTheme.colorScheme.error)
                    // Retry reuses the rootfs and mode still held in state.
                    Button({ run(retry = true) }, content = S.retryText)
                    // Only the phase changes, so the chosen rootfs and mode are still shown when
                    // the options return.
                    OutlinedButton({ phase = Phase.OPTIONS }, content = S.changeOptionsText)
                }
                Phase.DONE -> {
                    Text(stringResource(R.string.proot_setup_ready))
                    Button(onOpenTerminal, content = S.openTerminalText)
                    Button(onDone, content = S.doneContinueText)
                    // Lets a ready environment be set up again with other choices.
                    OutlinedButton({ phase = Phase.OPTIONS }, content = S.changeOptionsText)
                }
            }
        }
    }
}

/**
 * Draws one radio row per option and leaves the choice to the caller: selected decides which radio
 * is on, and onSelect reports the tapped value.
 */
@Composable
private fun <T> ProotSetupChoices(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    options.forEach { (value, label) ->
        Row(
            Modifier.fillMaxWidth().clickable { onSelect(value) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The radio has no click handler of its own, so the row's clickable is the only tap
            // target; equality decides which row shows as chosen.
            RadioButton(value == selected, null)
            Text(label, Modifier.padding(start = 8.dp))
        }
    }
}
