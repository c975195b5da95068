/*
 * Hosts the sora CodeEditor view in Compose with TextMate highlighting. The factory first makes
 * sure the process-wide theme and grammar registries are loaded, then builds the editor against
 * them. AndroidView's update step passes the view to onEditorReady, where the caller sets text or
 * listeners.
 */
package top.melvodor.r2droid.core.ui.components

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.github.rosemoe.sora.langs.textmate.TextMateColorScheme
import io.github.rosemoe.sora.langs.textmate.TextMateLanguage
import io.github.rosemoe.sora.langs.textmate.registry.GrammarRegistry
import io.github.rosemoe.sora.langs.textmate.registry.ThemeRegistry
import io.github.rosemoe.sora.langs.textmate.registry.model.DefaultGrammarDefinition
import io.github.rosemoe.sora.langs.textmate.registry.model.ThemeModel
import io.github.rosemoe.sora.widget.CodeEditor
import org.eclipse.tm4e.core.registry.IGrammarSource
import org.eclipse.tm4e.core.registry.IThemeSource

/** The sora code editor in the TextMate [language]; [onEditorReady] runs once it exists and again when the caller passes a new one. */
@Composable
fun SoraCodeEditor(modifier: Modifier = Modifier, language: String, onEditorReady: (CodeEditor) -> Unit) {
    // The factory runs once per view instance. loadTextMate must come first because the colour
    // scheme and the language both read the global registries.
    AndroidView(factory = { ctx ->
        loadTextMate(ctx)
        CodeEditor(ctx).apply {
            // The colour scheme follows the registry's current theme, which loadTextMate sets to
            // dark.
            colorScheme = TextMateColorScheme.create(ThemeRegistry.getInstance())
            // language is a scope name looked up in GrammarRegistry; the false argument turns off
            // TextMate auto-completion.
            setEditorLanguage(TextMateLanguage.create(language, false))
        }
    }, modifier = modifier, update = onEditorReady)
}

/** The C grammar (scope `source.cpp`) and the dark theme from the assets, registered once. */
private fun loadTextMate(context: Context) {
    // The registries are singletons, so a registered source.cpp grammar means the assets were
    // already loaded and both reads are skipped.
    if (GrammarRegistry.getInstance().findGrammar("source.cpp") != null) return
    val assets = context.assets
    ThemeRegistry.getInstance().loadTheme(
        ThemeModel(IThemeSource.fromInputStream(assets.open("textmate/dark.json"), "dark.json", null), "dark")
    )
    ThemeRegistry.getInstance().setTheme("dark")
    // The grammar is registered under the name c and the scope source.cpp, the same scope the
    // early return checks.
    GrammarRegistry.getInstance().loadGrammar(DefaultGrammarDefinition.withGrammarSource(
        IGrammarSource.fromInputStream(assets.open("textmate/c.tmLanguage.json"), "c.tmLanguage.json", null), "c", "source.cpp"
    ))
}
