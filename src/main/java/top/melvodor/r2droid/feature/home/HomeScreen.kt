/*
 * Shows the home screen, with a file picker, a features entry, navigation to settings and about, a
 * resume button for live sessions, and the list of saved projects with restore and delete actions.
 * HomeScreen reads saved projects from the view model and open sessions from the global
 * R2PipeManager, loads the projects once for each view model, and passes view model events to
 * handleHomeUiEvent along with the navigation callbacks. Screen width picks one of two layouts
 * that share the features row, header and delete handler. Deletion always goes through a
 * confirmation dialog driven by the local toDelete state.
 */
package top.melvodor.r2droid.feature.home

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.SavedProject
import top.melvodor.r2droid.util.R2PipeManager

/**
 * These top-level composable lambdas are created once, so every recomposition passes the same
 * instance to the buttons and dialog. The confirm text uses the theme's error color, as the delete
 * icon does.
 */
internal val confirmDeleteTextLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_delete_confirm), color = MaterialTheme.colorScheme.error) }
internal val cancelDeleteTextLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_delete_cancel)) }
internal val deleteProjectTitleLambda: @Composable () -> Unit = { Text(stringResource(R.string.home_delete_project_title)) }
/**
 * The compact and wide icon lambdas have the same content. One set is used by each layout branch
 * below.
 */
internal val compactResumeSessionIconLambda: @Composable () -> Unit = { Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.home_resume_session), tint = MaterialTheme.colorScheme.primary) }
internal val compactSettingsIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.home_settings), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val compactAboutIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Info, contentDescription = stringResource(R.string.home_about), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val wideResumeSessionIconLambda: @Composable () -> Unit = { Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.home_resume_session), tint = MaterialTheme.colorScheme.primary) }
internal val wideSettingsIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.home_settings), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val wideAboutIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Info, contentDescription = stringResource(R.string.home_about), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val restoreProjectIconLambda: @Composable () -> Unit = { Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.home_restore_project), tint = MaterialTheme.colorScheme.primary) }
/**
 * The delete icon is the error color at 70% alpha, so it shows more softly than the confirm text
 * in the dialog.
 */
internal val deleteProjectIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.home_delete_project), tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7f)) }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onNavigateToProject: () -> Unit,
    onNavigateToAbout: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToFeatures: () -> Unit,
    onNavigateToProotSetup: () -> Unit
) {
    val context = LocalContext.current
    val projects by viewModel.savedProjects.collectAsState()
    // When this holds a project, the confirmation dialog at the end of the function is shown.
    // Setting it to null hides the dialog.
    var toDelete by remember { mutableStateOf<SavedProject?>(null) }
    // It is remembered without keys, so the same lambda is kept across recompositions. It still
    // works because it writes through the delegated state.
    val onDeleteRequest: (SavedProject) -> Unit = remember { { toDelete = it } }
    // These click handlers are rebuilt only when a different view model instance is passed in.
    val onSettings = remember(viewModel) { SettingsClickHandler(viewModel) }
    val onAbout = remember(viewModel) { AboutClickHandler(viewModel) }
    val onFeatures = remember(viewModel) { FeaturesClickHandler(viewModel) }
    // The effect is keyed only on viewModel, so it starts again only when the view model changes.
    // The context and navigation callbacks it captures are the ones from the composition that
    // launched it. Projects are loaded before event collection starts, and the collect call
    // suspends until the effect is cancelled.
    LaunchedEffect(viewModel) {
        viewModel.loadSavedProjects()
        viewModel.events.collect {
            handleHomeUiEvent(it, context, onNavigateToProject, onNavigateToAbout, onNavigateToSettings, onNavigateToFeatures, onNavigateToProotSetup)
        }
    }
    // While any session is open, the resume button appears in both layouts.
    val sessions by R2PipeManager.sessions.collectAsState()
    // OpenDocument returns null when the user cancels the picker, so only a chosen uri reaches
    // onFileOpened.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.onFileOpened(context, uri)
    }
    val features: @Composable () -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The MIME filter accepts any file type.
            Button({ picker.launch(arrayOf("*/*")) }) { Text(stringResource(R.string.home_open_file)) }
            FilledTonalButton(onFeatures) { Text(stringResource(R.string.home_features)) }
        }
    }
    // The empty-list message appears only when projects is empty. The section title is always
    // shown.
    val header: @Composable () -> Unit = {
        Text(stringResource(R.string.home_saved_projects), style = MaterialTheme.typography.titleMedium)
        if (projects.isEmpty()) Text(stringResource(R.string.home_no_saved_projects), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // The layout is chosen from the current configuration width, so it is picked again when the
    // width changes. For example, 411dp gives the compact layout and 800dp gives the two-pane
    // layout.
    if (LocalConfiguration.current.screenWidthDp < 600) {
        Scaffold(topBar = {
            TopAppBar(title = { Text(stringResource(R.string.app_name)) }, actions = {
                if (sessions.isNotEmpty()) IconButton(viewModel::onResumeSession, content = compactResumeSessionIconLambda)
                IconButton(onSettings, content = compactSettingsIconLambda)
                IconButton(onAbout, content = compactAboutIconLambda)
            })
        }) { padding ->
            LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { features() }
                item { header() }
                // Each row's key and content type come from helpers built from the projects list
                // and scriptPath. Lazy lists require keys that are unique among the items.
                items(projects.size, HomeCompactKeyLambda(SavedProject::scriptPath, projects), HomeCompactContentTypeLambda(HomeCompactDefaultContentType, projects)) {
                    HomeCompactItemContent(projects, it, viewModel, context, onDeleteRequest)
                }
            }
        }
    } else {
        Scaffold { padding ->
            Row(Modifier.padding(padding).fillMaxSize().padding(24.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // The side column keeps a fixed 240dp width, and the list's weight takes the rest.
                // For example, on a 900dp screen with no Scaffold insets, the list gets 900 − 48
                // padding − 240 − 24 spacing = 588dp.
                Column(Modifier.width(240.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
                    Row {
                        if (sessions.isNotEmpty()) IconButton(viewModel::onResumeSession, content = wideResumeSessionIconLambda)
                        IconButton(onSettings, content = wideSettingsIconLambda)
                        IconButton(onAbout, content = wideAboutIconLambda)
                    }
                    // In this layout the features row sits in the side column, so the list holds
                    // only the header and projects.
                    features()
                }
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item { header() }
                    items(projects.size, HomeSavedProjectsKeyLambda(SavedProject::scriptPath, projects), HomeSavedProjectsContentTypeLambda(HomeSavedProjectsDefaultContentType, projects)) {
                        HomeSavedProjectsItemContent(projects, it, viewModel, context, onDeleteRequest)
                    }
                }
            }
        }
    }
    // The dialog is composed after either layout, so it appears above both. Dismissing it by
    // tapping outside or pressing Cancel only clears the state.
    toDelete?.let { project ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            confirmButton = { TextButton({ viewModel.deleteProject(project); toDelete = null }, content = confirmDeleteTextLambda) },
            dismissButton = { TextButton({ toDelete = null }, content = cancelDeleteTextLambda) },
            title = deleteProjectTitleLambda,
            text = { Text(project.name) }
        )
    }
}
