/*
 * Draws the settings screen as one lazy list of rows grouped under section headers. A single
 * dialog key chooses which dialog, if any, appears over the list. Tapping a row sets that key.
 * Each dialog then writes through SettingsViewModel and either clears the key or hands it to a
 * follow-up prompt, such as restart or migrate. Long jobs such as proot setup, cache clearing and
 * update checks go through work(), which shows a progress bar while its coroutine runs. Titles,
 * icons and button labels come from S as plain function objects and are cast back to composable
 * slots where they are used.
 */
package top.melvodor.r2droid.feature.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.project.Decompiler
import top.melvodor.r2droid.util.ProotInstaller
import top.melvodor.r2droid.util.R2Runtime
import top.melvodor.r2droid.util.UpdateManager
import java.io.File
import java.util.Locale
import top.melvodor.r2droid.feature.settings.`ComposableSingletons$SettingsScreenKt` as S

/**
 * Slot is a receiver-less composable lambda seen as a plain function of a Composer and an Int.
 * RowSlot puts a RowScope receiver in front of those two parameters.
 */
private typealias Slot = Function2<Composer, Int, Unit>
private typealias RowSlot = Function3<RowScope, Composer, Int, Unit>

// The committed lambdas are plain FunctionN; these casts give them back their composable types (unchecked:
// `as` to a function type checks its arity, which a composable lambda reports as 2).
@Suppress("UNCHECKED_CAST")
private fun <T> cast(f: Any) = f as T

/**
 * c, r and l each fix cast's target type for one slot shape, so call sites stay short. The type is
 * taken on trust and is not checked at the cast.
 */
private fun c(f: Slot) = cast<@Composable () -> Unit>(f)

private fun r(f: RowSlot) = cast<@Composable RowScope.() -> Unit>(f)

private fun l(f: Function3<LazyItemScope, Composer, Int, Unit>) = cast<@Composable LazyItemScope.() -> Unit>(f)

@Composable
internal fun SettingsSectionHeader(title: String) {
    // The padding leaves 16dp above the title but only 8dp below it, so the heading sits with the
    // rows that follow it.
    Text(
        title,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
    )
}

/**
 * The settings screen. [aiProviderPage] is the AI provider page, shown in place when the
 * "AI providers" row is tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = androidx.lifecycle.viewmodel.compose.viewModel(),
    aiProviderPage: (@Composable () -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The key of the open dialog, or null when none is open. The when block at the end of this
    // function maps each key to its dialog.
    var dialog by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // showAi swaps the whole screen for the AI provider page instead of opening a dialog.
    var showAi by remember { mutableStateOf(false) }
    // Holds the radio pick in the rootfs dialog until its confirm button commits it, so browsing
    // the options changes no setting.
    var pendingRootfs by remember { mutableStateOf("") }
    val update by UpdateManager.available.collectAsState()
    val close = { dialog = null }
    // The Unit key makes this run once each time the screen enters composition. It loads the
    // storage grants whose count the storage row shows.
    LaunchedEffect(Unit) { viewModel.loadTreeAccess(context) }
    // busy is set before launching and cleared in finally. That way the progress bar hides and the
    // proot switch re-enables even when the block throws.
    fun work(block: suspend () -> Unit) {
        busy = true
        scope.launch { try { block() } finally { busy = false } }
    }

    // The AI row sets showAi only when a page was supplied, so this branch never runs without
    // aiProviderPage.
    if (showAi && aiProviderPage != null) {
        // While the AI page is shown, back returns to the settings list instead of leaving
        // settings.
        BackHandler { showAi = false }
        Scaffold(topBar = {
            TopAppBar(
                title = c(S.getAiProviderTitle()),
                navigationIcon = { IconButton({ showAi = false }, content = c(S.getAiProviderBackIcon())) })
        }) { padding -> Column(Modifier.padding(padding)) { aiProviderPage() } }
        // Returning here skips the list, the update prompt and any settings dialog for as long as
        // the AI page is open.
        return
    }

    // Each option list pairs a stored value with its displayed label. label() below turns a stored
    // value back into its label.
    val darkModes = listOf(
        "system" to stringResource(R.string.settings_follow_system),
        "light" to stringResource(R.string.settings_dark_mode_light),
        "dark" to stringResource(R.string.settings_dark_mode_dark),
    )
    // The empty value means "follow the system". Other language tags show their name in their own
    // language, so "en" shows "English".
    val languages = listOf("" to stringResource(R.string.settings_follow_system)) +
        listOf("en").map { it to Locale.forLanguageTag(it).let { l -> l.getDisplayName(l) } }
    val decompilers = listOf(
        Decompiler.R2_PDC.name to stringResource(R.string.settings_decompiler_pdc),
        Decompiler.GHIDRA_PDG.name to stringResource(R.string.settings_decompiler_pdg),
    )
    val jumpTargets = listOf(
        "disasm" to stringResource(R.string.settings_jump_disasm),
        "hex" to stringResource(R.string.settings_jump_hex),
        "decompiler" to stringResource(R.string.settings_jump_decompiler),
        "graph" to stringResource(R.string.settings_jump_graph),
    )
    val buildModes = listOf(
        "auto" to stringResource(R.string.proot_build_mode_auto),
        "manual" to stringResource(R.string.proot_build_mode_manual),
    )
    val rootfs = ProotInstaller.rootfsOptions.map { it.alias to it.label }
    // A value with no matching option is shown as it is. For example, a rootfs alias missing from
    // rootfsOptions appears as the raw alias rather than blank.
    fun label(options: List<Pair<String, String>>, value: String) = options.firstOrNull { it.first == value }?.second ?: value

    Scaffold(topBar = {
        TopAppBar(
            title = c(S.getSettingsTitle()),
            navigationIcon = { IconButton(onBack, content = c(S.getBackIcon())) })
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Shown above the list for as long as any work() block is running.
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            LazyColumn {
                item(content = l(S.getGeneralHeader()))
                item { SettingsItem(stringResource(R.string.settings_r2rc)) { dialog = "r2rc" } }
                item {
                    ListItem(
                        headlineContent = c(S.getAiProviderTitle()),
                        trailingContent = c(S.getAiProviderChevronIcon()),
                        modifier = Modifier.clickable { showAi = aiProviderPage != null })
                }
                item {
                    SettingsItem(stringResource(R.string.settings_ai_truncate_limit), "${viewModel.aiTruncateLimit.intValue}") {
                        dialog = "truncate"
                    }
                }
                item { SettingsItem(stringResource(R.string.settings_reset_all)) { dialog = "reset" } }

                item(content = l(S.getStorageAccessHeader()))
                item {
                    // Tapping reloads the grants before opening the dialog, so the list shows them
                    // as they are now.
                    SettingsItem(stringResource(R.string.settings_saf_granted), "${viewModel.treeAccess.value.size}") {
                        viewModel.loadTreeAccess(context)
                        dialog = "saf"
                    }
                }

                item(content = l(S.getR2pipeModeHeader()))
                item {
                    SettingsSwitchItem(stringResource(R.string.settings_http_mode), viewModel.useHttpMode.value, true) {
                        viewModel.setUseHttpMode(it)
                    }
                }
                item {
                    SettingsItem(stringResource(R.string.settings_http_port), "${viewModel.httpPort.intValue}") { dialog = "port" }
                }
                item {
                    // The switch is disabled while any work() block runs. Turning it on hands off
                    // to enableProotMode inside work(); turning it off only flips the setting.
                    SettingsSwitchItem(stringResource(R.string.settings_proot_mode), viewModel.useProotMode.value, !busy) { on ->
                        if (on) work { enableProotMode(context, viewModel, viewModel.prootRootfsAlias) }
                        else viewModel.setUseProotMode(false)
                    }
                }
                item {
                    SettingsItem(stringResource(R.string.proot_build_mode_title), label(buildModes, viewModel.prootBuildMode.value)) {
                        dialog = "build"
                    }
                }
                item {
                    SettingsItem(stringResource(R.string.proot_rootfs_title), label(rootfs, viewModel.prootRootfsAlias.value)) {
                        // The pick starts from the saved alias, so the radio list opens on the
                        // current choice.
                        pendingRootfs = viewModel.prootRootfsAlias.value
                        dialog = "rootfs"
                    }
                }
                item {
                    SettingsItem(stringResource(R.string.proot_custom_command), viewModel.prootCustomCommand.value) {
                        dialog = "command"
                    }
                }
                item { SettingsItem(stringResource(R.string.proot_reinstall)) { dialog = "reinstall" } }

                item(content = l(S.getBackgroundHeader()))
                item {
                    SettingsItem(stringResource(R.string.settings_max_log_entries), "${viewModel.maxLogEntries.intValue}") {
                        dialog = "logs"
                    }
                }
                item {
                    // Cache clearing runs through work(), so the progress bar shows while it runs.
                    SettingsItem(stringResource(R.string.settings_clear_cache)) { work { clearAppCacheAndReport(context) } }
                }

                item(content = l(S.getAppearanceHeader()))
                item {
                    SettingsItem(stringResource(R.string.settings_language), label(languages, viewModel.language.value)) {
                        dialog = "language"
                    }
                }
                item {
                    SettingsItem(stringResource(R.string.settings_dark_mode), label(darkModes, viewModel.darkMode.value)) {
                        dialog = "dark"
                    }
                }

                item(content = l(S.getDecompilerHeader()))
                item {
                    SettingsItem(stringResource(R.string.settings_decompiler_default), label(decompilers, viewModel.decompilerDefault.value)) {
                        dialog = "decompiler"
                    }
                }
                item {
                    SettingsItem(stringResource(R.string.settings_default_jump_target), label(jumpTargets, viewModel.defaultJumpTarget.value)) {
                        dialog = "jump"
                    }
                }

                item(content = l(S.getAboutHeader()))
                item {
                    // remember keeps the package lookup from repeating on every recomposition of
                    // this row.
                    val version = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
                    SettingsItem(stringResource(R.string.settings_check_update), version) { work { checkForUpdateAndToast(context) } }
                }
            }
        }
    }

    // This prompt depends only on UpdateManager and not on the dialog key, so it can be shown at
    // the same time as a settings dialog.
    update?.let { info ->
        AlertDialog(
            onDismissRequest = UpdateManager::dismiss,
            title = { Text(stringResource(R.string.update_available, info.version)) },
            confirmButton = {
                TextButton({
                    // The offer is dismissed first, then a view intent opens the download URL.
                    UpdateManager.dismiss()
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url)))
                }) { Text(stringResource(R.string.update_download)) }
            },
            dismissButton = { TextButton(UpdateManager::dismiss) { Text(stringResource(R.string.cancel)) } })
    }

    when (dialog) {
        "r2rc" -> {
            // The file is read when this branch enters composition. Closing the dialog drops the
            // branch, so reopening reads the file again.
            val text = remember { viewModel.readR2rc(context) }
            TextDialog(S.getR2rcTitle(), S.getR2rcSaveButton(), S.getR2rcCancelButton(), text, close,
                label = S.getR2rcContentLabel(), singleLine = false) {
                // Saving closes the dialog only after the text has been handed to the ViewModel.
                viewModel.saveR2rc(context, it)
                close()
            }
        }
        "language" -> ChoiceDialog(S.getLanguageTitle(), S.getLanguageCancelButton(), languages, viewModel.language.value, close) {
            // changed is computed before setLanguage overwrites the value. Only a real change
            // leads to the restart prompt; picking the current language just closes the dialog.
            val changed = it != viewModel.language.value
            viewModel.setLanguage(it)
            dialog = if (changed) "restart" else null
        }
        "restart" -> ConfirmDialog(S.getRestartTitle(), S.getRestartMessage(), S.getRestartNowButton(), S.getRestartLaterButton(), close) {
            // If context is not an Activity, confirming only closes the prompt.
            close()
            (context as? Activity)?.recreate()
        }
        "migrate" -> {
            // Moving keeps the old environment's home (/root) in the new rootfs.
            val install = { move: Boolean ->
                close()
                work {
                    // home is the root folder inside the rootfs path that R2Runtime reports at the
                    // moment the work block runs.
                    val home = File(R2Runtime.prootRootfs(context), "root")
                    val saved = File(context.cacheDir, "proot-home")
                    // With move set, the old home is copied into the cache before installing,
                    // overwriting any earlier copy.
                    if (move) home.copyRecursively(saved, overwrite = true)
                    installProotForBuildMode(context, viewModel.prootRootfsAlias.value, viewModel, viewModel.prootBuildMode)
                    // The home is copied back only when the environment reports ready after the
                    // install. Otherwise the saved copy is just deleted.
                    if (move && ProotInstaller.isEnvironmentReady(context)) saved.copyRecursively(home, overwrite = true)
                    // The cache copy is removed whether or not it was restored.
                    saved.deleteRecursively()
                }
            }
            // Both buttons install for the newly chosen rootfs and differ only in whether the home
            // is carried over. Dismissing the dialog installs nothing.
            AlertDialog(
                onDismissRequest = close,
                confirmButton = { TextButton({ install(true) }, content = r(S.getMigrateYesButton())) },
                dismissButton = { TextButton({ install(false) }, content = r(S.getMigrateNoButton())) },
                title = c(S.getMigrateTitle()),
                text = c(S.getMigrateMessage()))
        }
        "saf" -> AlertDialog(
            onDismissRequest = close,
            confirmButton = {},
            dismissButton = { TextButton(close, content = r(S.getSafCancelButton())) },
            title = c(S.getSafTitle()),
            text = {
                Column {
                    // Rows come from treeAccess.value as read during composition. Each revoke
                    // button passes that grant's uri to the ViewModel. There is no confirm action,
                    // so cancel or dismiss closes the dialog.
                    viewModel.treeAccess.value.forEach { access ->
                        ListItem(
                            headlineContent = { Text(access.title) },
                            supportingContent = { Text(access.summary) },
                            trailingContent = {
                                TextButton({ viewModel.revokeTreeAccess(context, access.uri) }, content = r(S.getSafRevokeButton()))
                            })
                    }
                }
            })
        "dark" -> ChoiceDialog(S.getDarkModeTitle(), S.getDarkModeCancelButton(), darkModes, viewModel.darkMode.value, close) {
            // Dark mode applies at once through recreate(), with no prompt, unlike a language
            // change.
            viewModel.setDarkMode(it)
            close()
            (context as? Activity)?.recreate()
        }
        "decompiler" -> ChoiceDialog(S.getDecompilerDefaultTitle(), S.getDecompilerDefaultCancelButton(), decompilers, viewModel.decompilerDefault.value, close) {
            // The picked enum name is stored as it is, then the dialog closes.
            viewModel.setDecompilerDefault(it)
            close()
        }
        "jump" -> ChoiceDialog(S.getJumpTargetTitle(), S.getJumpTargetCancelButton(), jumpTargets, viewModel.defaultJumpTarget.value, close) {
            viewModel.setDefaultJumpTarget(it)
            close()
        }
        "logs" -> NumberDialog(S.getMaxLogEntriesTitle(), S.getMaxLogEntriesDescription(), S.getMaxLogEntriesSaveButton(), S.getMaxLogEntriesCancelButton(),
            viewModel.maxLogEntries.intValue, 1..1_000_000, close) {
            // NumberDialog enables save only for integers in 1..1_000_000, so the value arrives
            // parsed and in range.
            viewModel.setMaxLogEntries(it)
            close()
        }
        "truncate" -> NumberDialog(S.getAiTruncateLimitTitle(), S.getAiTruncateLimitDescription(), S.getAiTruncateLimitSaveButton(), S.getAiTruncateLimitCancelButton(),
            viewModel.aiTruncateLimit.intValue, 1..10_000_000, close) {
            // Input such as "10000001" or "abc" keeps save disabled, so only 1..10_000_000 reaches
            // here.
            viewModel.setAiTruncateLimit(it)
            close()
        }
        "port" -> NumberDialog(S.getHttpPortTitle(), S.getHttpPortDescription(), S.getHttpPortSaveButton(), S.getHttpPortCancelButton(),
            viewModel.httpPort.intValue, 1024..65534, close) {
            // Only ports from 1024 to 65534 pass. For example, "80" or "65535" keeps save
            // disabled.
            viewModel.setHttpPort(it)
            close()
        }
        "build" -> ChoiceDialog(S.getBuildModeTitle(), S.getBuildModeCancelButton(), buildModes, viewModel.prootBuildMode.value, close) {
            // The build mode is stored at once and the dialog closes. Nothing is reinstalled here.
            viewModel.setProotBuildMode(it)
            close()
        }
        "rootfs" -> ChoiceDialog(S.getRootfsTitle(), S.getRootfsCancelButton(), rootfs, pendingRootfs, close,
            S.getRootfsConfirmButton() to {
                // Picks only move pendingRootfs; this confirm action commits it. changed compares
                // the pick with the saved alias before it is overwritten. A real change while
                // proot mode is on leads to the migrate prompt, and any other case just closes.
                val changed = pendingRootfs != viewModel.prootRootfsAlias.value
                viewModel.setProotRootfsAlias(pendingRootfs)
                dialog = if (changed && viewModel.useProotMode.value) "migrate" else null
            }) { pendingRootfs = it }
        "command" -> TextDialog(S.getCustomCommandTitle(), S.getCustomCommandSaveButton(), S.getCustomCommandCancelButton(),
            viewModel.prootCustomCommand.value, close, S.getCustomCommandDescription(), placeholder = S.getCustomCommandHint()) {
            // The command is saved exactly as typed, including an empty string.
            viewModel.setProotCustomCommand(it)
            close()
        }
        "reinstall" -> ConfirmDialog(S.getReinstallTitle(), S.getReinstallMessage(), S.getReinstallConfirmButton(), S.getReinstallCancelButton(), close) {
            // The dialog closes before the reinstall starts, so the progress bar is then the only
            // sign that it is running.
            close()
            work { reinstallProot(context, viewModel.prootBuildMode, viewModel.prootRootfsAlias) }
        }
        "reset" -> ConfirmDialog(S.getResetAllTitle(), S.getResetAllMessage(), S.getResetAllConfirmButton(), S.getResetAllCancelButton(), close) {
            // Resetting runs once confirm is tapped, and only then does the dialog close.
            viewModel.resetAll()
            close()
        }
    }
}

@Composable
private fun SettingsItem(title: String, summary: String? = null, onClick: () -> Unit) {
    // A null or empty summary leaves out the supporting line. Longer summaries are cut to two
    // lines.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = summary?.takeIf { it.isNotEmpty() }?.let { { Text(it, maxLines = 2) } },
        modifier = Modifier.clickable(onClick = onClick))
}

@Composable
private fun SettingsSwitchItem(title: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    // The thumb icon follows the checked state. A disabled Switch does not call onChange.
    ListItem(
        headlineContent = { Text(title) },
        trailingContent = {
            Switch(checked, onChange, enabled = enabled,
                thumbContent = c(if (checked) S.getSwitchCheckIcon() else S.getSwitchCloseIcon()))
        })
}

@Composable
private fun ConfirmDialog(title: Slot, text: Slot, confirm: RowSlot, cancel: RowSlot, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onConfirm, content = r(confirm)) },
        dismissButton = { TextButton(onDismiss, content = r(cancel)) },
        title = c(title),
        text = c(text))
}

/** Picks one of [options] (value to label); with a [confirm] button, a pick only selects. */
@Composable
private fun ChoiceDialog(
    title: Slot,
    cancel: RowSlot,
    options: List<Pair<String, String>>,
    selected: String,
    onDismiss: () -> Unit,
    confirm: Pair<RowSlot, () -> Unit>? = null,
    onPick: (String) -> Unit,
) {
    // Without confirm, the confirm slot is empty and each pick goes straight to onPick, which
    // callers use to save and close. With confirm, picks only move the selection that the caller
    // passes back in as selected.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { if (confirm != null) TextButton(confirm.second, content = r(confirm.first)) },
        dismissButton = { TextButton(onDismiss, content = r(cancel)) },
        title = c(title),
        text = {
            Column {
                options.forEach { (value, label) ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onPick(value) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The radio has no click handler of its own. The whole row takes the tap,
                        // so tapping either the label or the radio picks the same value.
                        RadioButton(value == selected, null)
                        Text(label, Modifier.padding(start = 8.dp))
                    }
                }
            }
        })
}

@Composable
private fun TextDialog(
    title: Slot,
    save: RowSlot,
    cancel: RowSlot,
    initial: String,
    onDismiss: () -> Unit,
    description: Slot? = null,
    label: Slot? = null,
    placeholder: Slot? = null,
    singleLine: Boolean = true,
    number: Boolean = false,
    valid: (String) -> Boolean = { true },
    onSave: (String) -> Unit,
) {
    // The field starts from initial only once; later changes to initial are ignored while the
    // dialog stays open.
    var text by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton({ onSave(text) }, enabled = valid(text), content = r(save)) },
        dismissButton = { TextButton(onDismiss, content = r(cancel)) },
        title = c(title),
        text = {
            Column {
                description?.let { c(it)() }
                OutlinedTextField(
                    text, { text = it },
                    Modifier.fillMaxWidth().padding(top = 8.dp),
                    label = label?.let { c(it) },
                    placeholder = placeholder?.let { c(it) },
                    singleLine = singleLine,
                    minLines = if (singleLine) 1 else 8,
                    keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default)
            }
        })
}

@Composable
private fun NumberDialog(
    title: Slot,
    description: Slot,
    save: RowSlot,
    cancel: RowSlot,
    value: Int,
    range: IntRange,
    onDismiss: () -> Unit,
    onSave: (Int) -> Unit,
) {
    // toIntOrNull gives null for empty, non-numeric or overflowing input, and null is never in
    // range, so toInt() in onSave always parses. For example, "70000" against 1024..65534 keeps
    // save disabled.
    TextDialog(title, save, cancel, "$value", onDismiss, description, number = true,
        valid = { it.toIntOrNull() in range }) { onSave(it.toInt()) }
}
