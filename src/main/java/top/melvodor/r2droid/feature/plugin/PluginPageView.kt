/*
 * Shows a plugin's page inside the app. Schema pages decode a JSON layout, taken from a file or
 * from a script function's result, into Compose widgets. Webview pages load the plugin's HTML file
 * in a WebView and expose a JavaScript bridge to it. Widget actions run through PluginRuntime or
 * R2PipeManager on the IO dispatcher, and their trimmed output is shown below the widget. Page
 * files resolve against the installed plugin's install directory, and nothing is drawn when the
 * plugin is not installed.
 */
package top.melvodor.r2droid.feature.plugin

import android.annotation.SuppressLint
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.activity.TerminalActivity
import top.melvodor.r2droid.util.R2PipeManager

/** A plugin page: "schema" (widgets from JSON) or "webview" (an HTML file of the plugin). */
@Composable
fun PluginPageRenderer(pluginId: String, page: PluginPage) {
    // This reads the flow's current value without subscribing to it. A plugin that is not
    // installed renders nothing.
    val dir = PluginManager.installed.value.firstOrNull { it.state.id == pluginId }?.state?.installDir ?: return
    val file = File(dir, page.path)
    // Any page type other than "schema" is rendered as a WebView.
    if (page.type == "schema") SchemaPage(pluginId, file, page.function) else WebViewPage(pluginId, file, page.function)
}

/** The page JSON is the file, or what its function returns when the file is a script. */
@Composable
private fun SchemaPage(pluginId: String, file: File, function: String?) {
    // The state restarts whenever file or function changes. It stays null while loading.
    val schema by produceState<Result<PluginSchemaPage>?>(null, file, function) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                // With no function, the file itself is the JSON. Otherwise the file's text is
                // treated as a script, the function's string result is decoded, and a script
                // failure is rethrown into this runCatching.
                val text = if (function == null) file.readText()
                else PluginRuntime.runPluginScriptFunction(pluginId, function, file.readText()).getOrThrow()
                PluginManager.json.decodeFromString(PluginSchemaPage.serializer(), text)
            }
        }
        // The page's optional script runs only after a successful decode, and its result is
        // ignored.
        value?.getOrNull()?.script?.let { PluginRuntime.runPluginScript(pluginId, it) }
    }
    // A failure draws the error text and returns. A null value, meaning still loading, draws
    // nothing.
    val page = schema?.getOrElse { Text("Error: ${it.message}", Modifier.padding(12.dp)); return } ?: return
    Column(
        Modifier.fillMaxSize().padding(12.dp).let { if (page.scroll == "vertical") it.verticalScroll(rememberScrollState()) else it },
        verticalArrangement = Arrangement.spacedBy(page.spacing.dp),
        horizontalAlignment = if (page.align == "center") Alignment.CenterHorizontally else Alignment.Start,
    ) { page.widgets.forEach { SchemaWidget(pluginId, it) } }
}

/** Runs a widget's action and returns its output. */
private suspend fun runWidget(pluginId: String, w: PluginSchemaWidget, onLine: (String) -> Unit): String = withContext(Dispatchers.IO) {
    // Every failure, including a denied permission, becomes "Error: " plus the message. Trailing
    // whitespace is trimmed from any result.
    val result = runCatching {
        when (w.action) {
            "r2" -> {
                // The R2 permission is checked before the session switch, so a denied plugin
                // cannot change the active session.
                PluginRuntime.requirePermission(PluginRuntime.createContext(pluginId), PluginRuntime.Permission.R2)
                w.sessionId?.let { R2PipeManager.switchActiveSession(it) }
                R2PipeManager.execute(w.command.orEmpty()).getOrThrow()
            }
            "http" -> {
                PluginRuntime.requirePermission(PluginRuntime.createContext(pluginId), PluginRuntime.Permission.NETWORK)
                PluginRuntime.httpRequest(w.method ?: "GET", w.url.orEmpty(), w.body.orEmpty(), w.headers.orEmpty()).toString()
            }
            "process" -> {
                // Process output arrives only through onLine, which is why this branch returns an
                // empty string.
                PluginRuntime.startProcess(PluginRuntime.createContext(pluginId), w.sessionId ?: "default", w.command.orEmpty(), onLine)
                ""
            }
            "read" -> PluginFileReader(PluginRuntime.createContext(pluginId))(w.path).toString()
            else -> if (w.function != null) PluginRuntime.runPluginScriptFunction(pluginId, w.function, w.script ?: PluginManager.entryScript(pluginId)).getOrThrow()
            else PluginRuntime.runPluginScript(pluginId, w.script.orEmpty()).getOrThrow()
        }
    }
    result.getOrElse { "Error: ${it.message}" }.trimEnd()
}

@Composable
private fun SchemaWidget(pluginId: String, w: PluginSchemaWidget) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keying on w resets the output whenever the widget definition changes.
    var output by remember(w) { mutableStateOf("") }
    // Only the last maxLines lines are kept, and trimStart drops the blank first line left by
    // empty output. For example, "" plus "a" gives "a". With maxLines 2, "a\nb" plus "c" gives
    // "b\nc".
    val append: (String) -> Unit = { line -> output = (output.lines() + line).takeLast(w.maxLines).joinToString("\n").trimStart() }
    val mod = Modifier.let { if (w.width == "fill") it.fillMaxWidth() else it }
    // Any type not listed here falls to the last branch and becomes a button. A terminal widget
    // falls back to its raw command when the startup command cannot be resolved.
    when (w.type) {
        "column" -> Column(
            mod.let { if (w.scroll == "vertical") it.verticalScroll(rememberScrollState()) else it },
            verticalArrangement = Arrangement.spacedBy(w.spacing.dp),
        ) { w.children.forEach { SchemaWidget(pluginId, it) } }
        "row" -> Row(
            mod.let { if (w.scroll == "horizontal") it.horizontalScroll(rememberScrollState()) else it },
            horizontalArrangement = Arrangement.spacedBy(w.spacing.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) { w.children.forEach { SchemaWidget(pluginId, it) } }
        "text" -> Text(w.text.orEmpty(), mod)
        "terminal" -> OutlinedButton(onClick = {
            val command = w.command.orEmpty()
            val resolved = PluginRuntime.resolveTerminalStartupCommand(pluginId, command).getOrElse { command }
            context.startActivity(Intent(context, TerminalActivity::class.java).putExtra("startup_command", resolved))
        }, modifier = mod, content = ComposableSingletonsPluginPageRendererKt.openAdvancedTerminalText)
        // Buttons and outputs: "output" runs its action as soon as it is shown.
        else -> Column(mod) {
            // An output widget runs its action once per widget definition. Other widgets run it on
            // each click, labelled with text, then action, then type.
            if (w.type == "output") LaunchedEffect(w) { output = runWidget(pluginId, w, append) }
            else Button(onClick = { scope.launch { output = runWidget(pluginId, w, append) } }) { Text(w.text ?: w.action ?: w.type) }
            // The display is cut to maxLines again, because runWidget's returned output is not
            // limited.
            if (output.isNotEmpty()) Text(
                output.lines().takeLast(w.maxLines).joinToString("\n"),
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
            )
        }
    }
}

/** The page reaches the plugin's script through `window.plugin.run(code)`. */
class PluginWebBridge(private val pluginId: String) {
    /**
     * The annotation is what makes this method callable from page JavaScript. runBlocking holds
     * the calling thread until the script finishes, and failures come back as "Error: " text
     * instead of exceptions.
     */
    @JavascriptInterface
    fun run(code: String): String = runBlocking { PluginRuntime.runPluginScript(pluginId, code) }.getOrElse { "Error: ${it.message}" }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun WebViewPage(pluginId: String, file: File, function: String?) {
    // The factory runs only when the view is created, so later recompositions with a different
    // file do not reload the page.
    AndroidView(factory = { ctx ->
        WebView(ctx).apply {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            // The bridge is exposed to the page as window.plugin.
            addJavascriptInterface(PluginWebBridge(pluginId), "plugin")
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    // After every finished page load, the named global function is called with no
                    // arguments. For example, function "init" evaluates "init();".
                    function?.let { view.evaluateJavascript("$it();", null) }
                }
            }
            loadUrl(file.toURI().toString())
        }
    }, modifier = Modifier.fillMaxSize())
}
