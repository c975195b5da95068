package top.melvodor.r2droid.feature.r2frida

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.project.ProjectViewModel
import top.melvodor.r2droid.util.R2FridaInstaller
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime
import top.melvodor.r2droid.feature.r2frida.`ComposableSingletons$R2FridaScreenKt` as S

/** The r2frida URI of [target] on the frida-server at [host]:[port]. */
fun buildFridaConnectCommand(mode: FridaConnectMode, host: String, port: String, target: String) =
    "frida://${mode.scheme}/remote/$host:$port/$target"

/** The frida-server's processes, as r2frida lists them (`frida://list/...`: a pid and a name a line). */
internal suspend fun listFridaProcesses(context: Context, host: String, port: String): List<FridaProcess> =
    withContext(Dispatchers.IO) {
        // Any failure of the r2 run, exceptions included, yields an empty list, which the page
        // shows as no processes.
        runCatching {
            // A row is a decimal pid, whitespace and the rest as the name; headers and blank lines
            // don't match and are dropped. For example, "  812   sh " gives pid "812" and name
            // "sh" once trimmed.
            val row = Regex("""^\s*(\d+)\s+(.+)$""")
            // Runs r2 once on the list URI of the server and parses what it prints line by line.
            R2Runtime.runOnce(context, listOf("-q", "frida://list/remote/$host:$port/")).lines().mapNotNull { line ->
                row.find(line)?.destructured?.let { (pid, name) -> FridaProcess(pid, name.trim()) }
            }
        }.getOrDefault(emptyList())
    }

/**
 * An installed app row with its label and package name; tapping it runs `onClick`.
 */
@Composable
internal fun AppItem(appInfo: ApplicationInfo, pm: PackageManager, onClick: () -> Unit) = ListItem(
    headlineContent = { Text(pm.getApplicationLabel(appInfo).toString()) },
    supportingContent = { Text(appInfo.packageName) },
    modifier = Modifier.clickable(onClick = onClick)
)

/**
 * A frida-server process row with its name and pid.
 */
@Composable
internal fun ProcessItem(process: FridaProcess, onClick: () -> Unit) = ListItem(
    headlineContent = { Text(process.name) },
    supportingContent = { Text("PID ${process.pid}") },
    modifier = Modifier.clickable(onClick = onClick)
)

/** r2frida: the plugin's install page until it is installed, then the connect page. */
@Composable
fun R2FridaScreen(onBack: () -> Unit, onConnected: () -> Unit) {
    val context = LocalContext.current
    // Checked once when the screen enters composition. After that only the two pages' callbacks
    // change it.
    var installed by remember { mutableStateOf(R2FridaInstaller.isInstalled(context)) }
    // Set by a reinstall request, so the install page begins installing as soon as it appears.
    var reinstall by remember { mutableStateOf(false) }
    if (installed) FridaConnectPage(onBack, onConnected) { reinstall = true; installed = false }
    else FridaInstallPage(onBack, reinstall) { installed = true }
}

/**
 * Shows the installer's state: a spinner while installing, a continue button once done, and
 * otherwise an install button under the last error, if there is one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FridaInstallPage(onBack: () -> Unit, startNow: Boolean, onContinue: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state by R2FridaInstaller.state.collectAsState()
    // Plain `remember`, so the switch is off again whenever the page re-enters composition.
    val useChinaSource = remember { mutableStateOf(false) }
    DisposableEffect(Unit) { InstallerStateReset() }
    // With `startNow`, the install begins as the page appears, using the switch's initial value,
    // which is off.
    LaunchedEffect(Unit) { if (startNow) installFrida(context, useChinaSource) }
    Scaffold(topBar = { TopAppBar(title = S.installTitle, navigationIcon = { IconButton(onBack, content = S.backIcon) }) }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Card(colors = CardDefaults.cardColors(MaterialTheme.colorScheme.secondaryContainer), content = S.installWhatCard)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.r2frida_use_china_source), Modifier.weight(1f))
                Switch(useChinaSource.value, { useChinaSource.value = it })
            }
            // Every state other than Installing and Success falls to the else branch; only Error
            // carries a message.
            when (val s = state) {
                R2FridaInstaller.State.Installing -> CircularProgressIndicator()
                R2FridaInstaller.State.Success -> Button(onContinue, content = S.continueButton)
                else -> {
                    if (s is R2FridaInstaller.State.Error) Text(s.message, color = MaterialTheme.colorScheme.error)
                    // Each press launches `installFrida` in the page's scope, which is cancelled
                    // when the page leaves composition.
                    Button({ scope.launch { installFrida(context, useChinaSource) } }) { Text(stringResource(R.string.r2frida_install)) }
                }
            }
        }
    }
}

/**
 * The connect page: mode selector, quick Gadget connect, a typed target, the server's processes
 * and a searchable list of local apps, plus help, config and reinstall dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FridaConnectPage(onBack: () -> Unit, onConnected: () -> Unit, onReinstall: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val pm = context.packageManager
    // Used for the typed target and for the process and app rows. The quick connect button always
    // attaches.
    val selectedConnectMode = remember { mutableStateOf(FridaConnectMode.Attach) }
    // Host and port are working copies of the saved settings. They reach SettingsManager only
    // through the config dialog's connect button.
    val host = remember { mutableStateOf(SettingsManager.fridaHost) }
    val port = remember { mutableStateOf(SettingsManager.fridaPort) }
    val localApps = remember { mutableStateOf(emptyList<ApplicationInfo>()) }
    // Null while a listing runs, which shows the loading row. An empty list means the server gave
    // no rows or could not be reached.
    var processes by remember { mutableStateOf<List<FridaProcess>?>(null) }
    var target by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    // The open dialog: "help", "config", "reinstall", or none for the empty string.
    var dialog by remember { mutableStateOf("") }
    // Clears the list first so the loading row shows, then lists with the current host and port.
    // Quick repeated refreshes run side by side, and the one that finishes last sets the list.
    val refresh: () -> Unit = { processes = null; scope.launch { processes = listFridaProcesses(context, host.value, port.value) } }
    // Starts the process listing and then loads the local apps, once on entry.
    LaunchedEffect(Unit) { refresh(); loadLocalApps(pm, localApps) }
    // Recomputed only when the app list or the query changes. The query matches package names or
    // labels ignoring case, and a blank query keeps every app.
    val apps = remember(localApps.value, query) {
        localApps.value.filter { query.isBlank() || it.packageName.contains(query, true) || pm.getApplicationLabel(it).contains(query, true) }
    }
    // A connect opens an r2 session on the URI (a process needs no analysis) and navigates from the main thread.
    val onConnect: (String) -> Unit = { uri ->
        scope.launch(Dispatchers.Main) {
            // Runs on the main dispatcher, so the failure Toast and `onConnected` are called from
            // the main thread.
            R2PipeManager.open(context, uri)
                .onSuccess { ProjectViewModel.analyzedSessions += it; onConnected() }
                .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
        }
    }
    // The top bar's actions are refresh, help and config.
    Scaffold(topBar = {
        TopAppBar(title = S.titleText, navigationIcon = { IconButton(onBack, content = S.backNavIcon) }, actions = {
            IconButton(refresh, content = S.refreshIcon)
            IconButton({ dialog = "help" }, content = S.helpIcon)
            IconButton({ dialog = "config" }, content = S.configIcon)
        })
    }) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                    // One segment per FridaConnectMode entry, labelled with its name. `itemShape`
                    // gives the first and last segments their rounded ends.
                    FridaConnectMode.entries.forEachIndexed { i, mode ->
                        SegmentedButton(selectedConnectMode.value == mode, { selectedConnectMode.value = mode },
                            SegmentedButtonDefaults.itemShape(i, FridaConnectMode.entries.size)) { Text(mode.name) }
                    }
                }
            }
            item {
                // Attaches to a target named Gadget on the configured server, whatever mode is
                // selected.
                Button({ onConnect(buildFridaConnectCommand(FridaConnectMode.Attach, host.value, port.value, "Gadget")) },
                    Modifier.fillMaxWidth(), content = S.quickConnectButton)
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The target goes into the URI exactly as typed, and its button is enabled
                    // only when the target is not blank.
                    OutlinedTextField(target, { target = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.frida_target)) }, singleLine = true)
                    Button({ onConnect(buildFridaConnectCommand(selectedConnectMode.value, host.value, port.value, target)) },
                        enabled = target.isNotBlank(), content = S.targetConnectButton)
                }
            }
            // Copied to a local because a delegated property can't be smart-cast to non-null in
            // the branches.
            val list = processes
            when {
                list == null -> item(content = S.loadingItem)
                list.isEmpty() -> item(content = S.noProcessesText)
                else -> items(list.size) { ProcessListItem(list, it, onConnect, selectedConnectMode, host, port) }
            }
            item(content = S.localAppsHeader)
            item {
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = S.searchAppsText, leadingIcon = S.searchIcon, singleLine = true)
            }
            // Shows a no-apps row both before the apps load and when the query matches none.
            if (apps.isEmpty()) item(content = S.noAppsText)
            else items(apps.size) { AppListItem(apps, it, pm, onConnect, selectedConnectMode, host, port) }
        }
    }
    // Only one dialog can be open at a time, since each button replaces the `dialog` value.
    when (dialog) {
        "help" -> AlertDialog({ dialog = "" }, { TextButton({ dialog = "" }, content = S.closeText) },
            icon = S.helpIcon, text = { Text(stringResource(R.string.frida_help_text)) })
        "config" -> AlertDialog(
            onDismissRequest = { dialog = "" },
            icon = S.settingsIcon,
            title = S.configTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Edits change only the page's working host and port until connect is pressed.
                    OutlinedTextField(host.value, { host.value = it }, label = S.hostText, singleLine = true)
                    OutlinedTextField(port.value, { port.value = it }, label = S.portText, singleLine = true)
                    // Replaces the config dialog with the reinstall confirmation; confirming it
                    // sends the screen back to the install page.
                    OutlinedCard({ dialog = "reinstall" }, Modifier.fillMaxWidth(), content = S.reinstallCard)
                }
            },
            // Connecting saves the server and lists its processes.
            confirmButton = {
                TextButton({ SettingsManager.fridaHost = host.value; SettingsManager.fridaPort = port.value; dialog = ""; refresh() },
                    content = S.configConnectButton)
            },
            dismissButton = { TextButton({ dialog = "" }, content = S.closeText) }
        )
        "reinstall" -> AlertDialog(
            onDismissRequest = { dialog = "" },
            icon = S.warningIcon,
            title = S.reinstallConfirmTitle,
            text = S.reinstallConfirmMessage,
            confirmButton = { TextButton({ dialog = ""; onReinstall() }, content = S.yesText) },
            dismissButton = { TextButton({ dialog = "" }, content = S.cancelText) }
        )
    }
}
