/*
 * Hosts the app's Compose navigation graph and serves as the component holder for its screens. The
 * activity component comes from the application's singleton component on first request, and
 * hiltViewModel() reaches it through generatedComponent(). HomeViewModel, by contrast, is built
 * directly from the singleton's SavedProjectRepository. Routes are plain strings: go navigates
 * only to routes present in the graph, back pops one entry, and manual pages carry an encoded
 * prefix as a path argument. attachBaseContext picks the locale from SettingsManager before any
 * resources load.
 */
package top.melvodor.r2droid.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.net.Uri
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dagger.hilt.internal.GeneratedComponentManager
import top.melvodor.r2droid.R
import top.melvodor.r2droid.SecurityApp
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.ai.ui.AiChatPage
import top.melvodor.r2droid.feature.ai.ui.AiProviderSettings
import top.melvodor.r2droid.feature.home.BackScaffold
import top.melvodor.r2droid.feature.home.AboutScreen
import top.melvodor.r2droid.feature.home.FeaturesScreen
import top.melvodor.r2droid.feature.home.HomeScreen
import top.melvodor.r2droid.feature.home.HomeViewModel
import top.melvodor.r2droid.feature.plugin.PluginManagerScreen
import top.melvodor.r2droid.feature.manual.ManualScreen
import top.melvodor.r2droid.feature.project.ProjectScreen
import top.melvodor.r2droid.feature.r2frida.R2FridaScreen
import top.melvodor.r2droid.feature.prootsetup.ProotSetupScreen
import top.melvodor.r2droid.feature.settings.SettingsScreen
import top.melvodor.r2droid.feature.terminal.ui.CommandScreen
import top.melvodor.r2droid.feature.terminal.ui.TerminalScreen
import top.melvodor.r2droid.ui.theme.AppTheme
import java.util.Locale

class MainActivity : ComponentActivity(), GeneratedComponentManager<Any> {
    /**
     * Read through the application on each access; SecurityApp caches the component itself.
     */
    private val singletonC get() = (application as SecurityApp).generatedComponent()
    /**
     * One activity component per activity instance, made on the first generatedComponent() call.
     */
    private val component by lazy { singletonC.activityComponent() }

    /**
     * Hilt's view-model lookup casts this object to its activity creator entry point, which
     * ActivityCImpl implements.
     */
    override fun generatedComponent(): Any = component

    // The language setting, when set, replaces the system's.
    override fun attachBaseContext(base: Context) {
        val tag = SettingsManager.language
        // The base configuration is copied, so the locale change leaves the original context
        // untouched. For a tag such as pt-BR, Locale.forLanguageTag yields Portuguese (Brazil),
        // and strings then load for that locale.
        super.attachBaseContext(if (tag.isEmpty()) base else base.createConfigurationContext(
            Configuration(base.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                // Remembered across recompositions, so the back stack survives redraws of this
                // content.
                val nav = rememberNavController()
                // Routes whose screen has not landed yet are ignored.
                val go: (String) -> Unit = { if (nav.graph.findNode(it) != null) nav.navigate(it) }
                val back: () -> Unit = { nav.popBackStack() }
                // home is the start destination, so going back from a first-level screen returns
                // here.
                NavHost(nav, startDestination = "home") {
                    composable("home") {
                        // HomeViewModel is not among the Hilt keys, so it is built with an
                        // initializer. The home entry's view-model store keeps the same instance
                        // across recompositions and configuration changes.
                        val homeViewModel = viewModel { HomeViewModel(singletonC.savedProjectRepository()) }
                        // A file handed to the activity (open with, or the start command) is opened once.
                        LaunchedEffect(Unit) { intent.data?.let { intent.data = null; homeViewModel.onFileOpened(this@MainActivity, it) } }
                        HomeScreen(
                            homeViewModel,
                            onNavigateToProject = { go("project") },
                            onNavigateToAbout = { go("about") },
                            onNavigateToSettings = { go("settings") },
                            onNavigateToFeatures = { go("features") },
                            onNavigateToProotSetup = { go("proot_setup") }
                        )
                    }
                    composable("project") { ProjectScreen(back, onOpenAi = { go("ai") }) }
                    composable("about") { AboutScreen(back) }
                    // FeaturesScreen receives go itself, so it can open any route string; no other
                    // route in this graph links to plugins, r2frida or console.
                    composable("features") { FeaturesScreen(back, go) }
                    composable("plugins") { PluginManagerScreen(back) }
                    // The trailing lambda opens the project route on top of r2frida.
                    composable("r2frida") { R2FridaScreen(back) { go("project") } }
                    composable("console") {
                        // The typed command is saved across activity recreation. History uses
                        // plain remember, since a list of pairs has no default saver, so it starts
                        // empty after recreation or after navigating away and back.
                        var command by rememberSaveable { mutableStateOf("") }
                        var history by remember { mutableStateOf(emptyList<Pair<String, String>>()) }
                        CommandScreen(command, { command = it }, history, { history = it })
                    }
                    composable("terminal") { TerminalScreen() }
                    // This view model is scoped to the settings back-stack entry, so it is
                    // separate from the one on ai_providers.
                    composable("settings") { SettingsScreen(back, aiProviderPage = { AiProviderSettings(hiltViewModel()) }) }
                    // onDone pops proot_setup, which returns to the screen that opened it.
                    composable("proot_setup") { ProotSetupScreen(back, onOpenTerminal = { go("terminal") }, onDone = back) }
                    // Navigates directly rather than through go. The prefix is encoded so
                    // characters such as slashes or spaces stay inside the single prefix segment;
                    // for example, "a b" becomes "a%20b".
                    val openManual: (String) -> Unit = { nav.navigate("manual/" + Uri.encode(it)) }
                    // The plain route opens the manual with no prefix.
                    composable("manual") { ManualScreen(null, openManual, back) }
                    // The prefix is read back from the path segment and is null only if the entry
                    // carries no arguments.
                    composable("manual/{prefix}") { ManualScreen(it.arguments?.getString("prefix"), openManual, back) }
                    composable("ai") { AiChatPage(hiltViewModel(), back) { go("ai_providers") } }
                    composable("ai_providers") { BackScaffold(stringResource(R.string.settings_ai_provider), back) { AiProviderSettings(hiltViewModel()) } }
                }
            }
        }
    }
}
