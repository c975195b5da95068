/*
 * Builds the project screen and ties it to ProjectViewModel and the session that R2PipeManager
 * holds. The active session id drives re-initialisation: when it changes, the view model is
 * initialised again and the tab, the jump history and the debug backend are reset. Back opens the
 * exit dialog. Its save choice opens the save dialog with pendingExitOnSave set, and the saveState
 * flow reports the outcome as a toast. The drawer's open-file action closes the drawer and
 * launches the system document picker for any file type.
 */
package top.melvodor.r2droid.feature.project

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.feature.disasm.DisasmEvent
import top.melvodor.r2droid.feature.disasm.DisasmViewModel
import top.melvodor.r2droid.util.R2PipeManager

/** The project screen: the session drawer around the scaffold, the analysis sheet and the exit and save dialogs. */
@Composable
fun ProjectScreen(onNavigateBack: () -> Unit, viewModel: ProjectViewModel = hiltViewModel(), onOpenAi: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val uiState by viewModel.uiState.collectAsState()
    val showAnalysisSheet by viewModel.showAnalysisSheet.collectAsState()
    val saveState by viewModel.saveState.collectAsState()
    val activeSessionId by R2PipeManager.activeSessionId.collectAsState()
    val disasmViewModel: DisasmViewModel = hiltViewModel()
    var selectedTab by remember { mutableIntStateOf(0) }
    val showExitDialog = remember { mutableStateOf(false) }
    val showSaveDialog = remember { mutableStateOf(false) }
    val pendingExitOnSave = remember { mutableStateOf(false) }
    val pendingStartTriggered = remember { mutableStateOf(false) }

    // Initialised again for each session that becomes active (a switch or a new session).
    key(activeSessionId) { InitializeProjectEffect(viewModel) }
    LaunchedEffect(activeSessionId) {
        selectedTab = 0
        // The history holds addresses of the previous session, which mean nothing in the new one.
        viewModel.jumpHistory.value = emptyList()
        // A debug session belongs to the r2 session it started in.
        disasmViewModel.onEvent(DisasmEvent.SetDebugBackend(disasmViewModel.debugState.value.backend))
    }
    StartPendingSessionEffect(viewModel, uiState, pendingStartTriggered)
    // orEmpty passes an empty id when no session is active.
    SaveBeforeExitEffect(pendingExitOnSave, saveState, showExitDialog, onNavigateBack, activeSessionId.orEmpty(), context)
    // Keyed on the state itself, so each new Success or Error shows one toast; Idle and Saving
    // show none.
    LaunchedEffect(saveState) {
        when (val s = saveState) {
            is SaveProjectState.Success -> Toast.makeText(context, s.message, Toast.LENGTH_SHORT).show()
            is SaveProjectState.Error -> Toast.makeText(context, s.message, Toast.LENGTH_SHORT).show()
            else -> Unit
        }
    }

    // OpenDocument hands back null when the picker is cancelled, and then nothing opens. A failed
    // open shows its message as a toast.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            openPickedFile(context, uri).onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
        }
    }

    // Disabled while the drawer is open, so back doesn't raise the exit dialog behind the drawer.
    BackHandler(enabled = !drawerState.isOpen) { showExitDialog.value = true }
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            SessionDrawerContent(drawerState, onNavigateBack) {
                closeDrawer(scope, drawerState)
                picker.launch(arrayOf("*/*"))
            }
        }
    ) {
        ProjectScaffold(
            viewModel = viewModel,
            selectedTab = selectedTab,
            onTabSelected = { selectedTab = it },
            onOpenDrawer = { openDrawer(scope, drawerState) },
            onSave = { showSaveDialog.value = true },
            onOpenAi = onOpenAi
        )
    }

    if (showAnalysisSheet) {
        AnalysisBottomSheet(
            onRun = { viewModel.onEvent(ProjectEvent.RunAnalysis(it)) },
            onCancel = { viewModel.onEvent(ProjectEvent.RunAnalysis(null)) }
        )
    }
    if (showExitDialog.value) {
        AlertDialog(
            onDismissRequest = { showExitDialog.value = false },
            title = { Text(stringResource(R.string.project_exit_title)) },
            confirmButton = {
                Column {
                    // Saving keeps the exit dialog up and marks that leaving waits on the save;
                    // that flag is handed to SaveBeforeExitEffect.
                    TextButton(onClick = { showSaveDialog.value = true; pendingExitOnSave.value = true }) {
                        Text(stringResource(R.string.project_exit_save))
                    }
                    // Minimize leaves the screen without closing the session.
                    TextButton(onClick = { showExitDialog.value = false; onNavigateBack() }, content = ComposableSingletonsProjectScreenKt.exitMinimizeButtonText)
                    // Discard closes the active session before leaving.
                    TextButton(
                        onClick = { closeSessionAndNavigateBack(scope, activeSessionId.orEmpty(), context, onNavigateBack) },
                        content = ComposableSingletonsProjectScreenKt.exitDiscardButtonText
                    )
                    TextButton(onClick = { showExitDialog.value = false }, content = ComposableSingletonsProjectScreenKt.cancelButtonText)
                }
            }
        )
    }
    if (showSaveDialog.value) {
        // remember inside the if is dropped when the dialog hides, so each opening starts again
        // from the file name: "/sdcard/bin/app.so" gives "app.so".
        var name by remember { mutableStateOf(R2PipeManager.currentFilePath.orEmpty().substringAfterLast('/')) }
        AlertDialog(
            onDismissRequest = { showSaveDialog.value = false; pendingExitOnSave.value = false },
            title = ComposableSingletonsProjectScreenKt.saveTitleText,
            text = { OutlinedTextField(name, { name = it }, label = ComposableSingletonsProjectScreenKt.saveNameHintText, singleLine = true) },
            confirmButton = {
                TextButton(
                    onClick = { showSaveDialog.value = false; viewModel.onEvent(ProjectEvent.SaveProject(name)) },
                    enabled = name.isNotBlank(),
                    content = ComposableSingletonsProjectScreenKt.okButtonText
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showSaveDialog.value = false; pendingExitOnSave.value = false },
                    content = ComposableSingletonsProjectScreenKt.saveCancelButtonText
                )
            }
        )
    }
}
