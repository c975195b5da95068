/*
 * Two simple screens built on a shared scaffold with a top bar and a back arrow. One shows the app
 * name and its installed version; the other lists feature routes. BackScaffold pads its content by
 * the scaffold's insets so the content clears the top bar.
 */
package top.melvodor.r2droid.feature.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R

/**
 * Material 3 marks TopAppBar as experimental, so this opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackScaffold(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The content lambda runs inside a full-size column, so callers can emit their items directly.
    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) }
        })
    }) { padding -> Column(Modifier.padding(padding).fillMaxSize()) { content() } }
}

@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // versionName can be null, and the version text is then empty.
    val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    BackScaffold(stringResource(R.string.home_about), onBack) {
        Column(Modifier.padding(24.dp)) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
            // about_version is a format string that takes the version as its argument.
            Text(stringResource(R.string.about_version, version), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The app's other entry points; each opens its route. */
@Composable
fun FeaturesScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    BackScaffold(stringResource(R.string.home_features), onBack) {
        // Each pair holds a title string resource and the route string passed to onOpen; the list
        // order is the order on screen.
        listOf(
            R.string.feature_plugins_title to "plugins", R.string.feature_r2frida_title to "r2frida",
            R.string.feature_console_title to "console", R.string.feature_terminal_title to "terminal",
            R.string.feature_manual_title to "manual", R.string.ai_title to "ai"
        ).forEach { (title, route) ->
            ListItem(headlineContent = { Text(stringResource(title)) }, modifier = Modifier.clickable { onOpen(route) })
        }
    }
}
