/*
 * Runs plugin JavaScript against the app: createContext turns an installed, enabled plugin into a
 * RunContext, and executePluginScript hands that context to every function of a new QuickJS
 * engine's `host` object. Per-plugin state lives in concurrent maps keyed "pluginId/id": child
 * processes, Android objects kept behind numeric handles, and picker deferreds that launchPicker
 * completes from the system picker's result. stopAllForPlugin drops a plugin's processes and
 * handles together. Android calls take their context from the weakly held current activity,
 * falling back to the application context.
 */
package top.melvodor.r2droid.feature.plugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.dokar.quickjs.QuickJs
import com.dokar.quickjs.binding.AsyncFunctionBinding
import com.dokar.quickjs.binding.define
import java.io.File
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/** Runs plugin JavaScript in a fresh QuickJS context with the `host` object bound to the app. */
object PluginRuntime {
    /**
     * Every host call checks against this: permissions holds manifest keys as plain strings
     * compared with Permission.key, and installDir both bounds file reads and is the working
     * directory of started processes.
     */
    class RunContext(val pluginId: String, val permissions: Set<String>, val installDir: File)

    /**
     * Each key is the string a plugin manifest lists; requirePermission matches by key, so
     * changing a key's spelling revokes it for manifests using the old one.
     */
    enum class Permission(val key: String) {
        R2("r2"), FRIDA("frida"), NETWORK("network"), PROCESS("process"), FILE_READ("file_read"),
        SAF_PICKER("saf_picker"), ANDROID_CLASS("android_class")
    }

    /**
     * Held weakly so a finished activity is not kept alive; launchContext and launchPicker read
     * it, and clearCurrentActivityIfMatch empties it.
     */
    val currentActivityRef = AtomicReference<WeakReference<Activity>?>(null)
    /**
     * Keyed by pickerKey; launchPicker completes the deferred with a URI string, "" when the user
     * cancels, or exceptionally when no activity is present.
     */
    internal val pendingFilePickers = ConcurrentHashMap<String, CompletableDeferred<String>>()
    internal val pendingDirPickers = ConcurrentHashMap<String, CompletableDeferred<String>>()
    /**
     * Keyed "pluginId/id", so two plugins may use the same id without clashing.
     */
    private val processes = ConcurrentHashMap<String, Process>()
    /**
     * Objects given to JavaScript as numeric handles, keyed "pluginId/handle", so a plugin can
     * only look up or release its own.
     */
    private val handles = ConcurrentHashMap<String, Any>()
    /**
     * Shared by all plugins and starting at 1, so numbers never repeat; a handle like "7" only
     * finds its object together with the plugin id that made it.
     */
    private val nextHandle = AtomicInteger(1)

    /**
     * Clears only while the stored reference still points at this activity; compareAndSet keeps a
     * newer activity stored in between from being wiped.
     */
    fun clearCurrentActivityIfMatch(activity: Activity) {
        currentActivityRef.get()?.let { if (it.get() === activity) currentActivityRef.compareAndSet(it, null) }
    }

    /**
     * Plugin "demo" with request "3" gives "demo/3"; launchPicker also uses this key in the
     * activity-result registration name.
     */
    internal fun pickerKey(pluginId: String, requestId: String) = "$pluginId/$requestId"

    fun requirePermission(context: RunContext, permission: Permission) {
        // Throws SecurityException, so callers stop before any side effect.
        if (permission.key !in context.permissions) throw SecurityException("permission denied: ${permission.key}")
    }

    fun createContext(pluginId: String): RunContext {
        // error() throws IllegalStateException when the plugin is absent or disabled; a manifest
        // with no permissions gives an empty set, so every guarded call is refused.
        val plugin = PluginManager.installed.value.firstOrNull { it.state.id == pluginId } ?: error("plugin not installed: $pluginId")
        if (!plugin.state.enabled) error("plugin disabled: $pluginId")
        return RunContext(pluginId, plugin.manifest?.permissions.orEmpty().toSet(), File(plugin.state.installDir))
    }

    /**
     * Each run creates and closes its own engine, so no JavaScript state carries over between
     * runs; the result is the script value's toString, or "" when it is null.
     */
    internal suspend fun executePluginScript(context: RunContext, code: String): String {
        val js = QuickJs.create(Dispatchers.IO)
        try {
            js.define("host") {
                function("r2", R2CommandBinding<Any?>("r2", this, context))
                function("frida", FridaBinding<Any?>("frida", this, context))
                function("httpGet", HttpGetBinding<Any?>("httpGet", this, context))
                function("isProcessAlive", IsProcessAliveBinding<Any?>("isProcessAlive", this, context))
                function("stopProcess", StopProcessBinding<Any?>("stopProcess", this, context))
                function("importClass", ImportClassBinding<Any?>("importClass", this, context))
                function("getLaunchIntentForPackage", LaunchIntentBinding<Any?>("getLaunchIntentForPackage", this, context))
                function("startActivity", StartActivityBinding<Any?>("startActivity", this, context))
                function("release", AndroidReleaseBinding<Any?>("release", this, context))
                function("contextFunctions", ContextFunctionBinding<Any?>("contextFunctions", this, context))
                // One reader per run, bound to this context; readFile passes only the first
                // argument, null when none is given.
                val reader = PluginFileReader(context)
                function<Any?>("readFile") { reader(it.firstOrNull()) }
                // Suspends until the picker deferred completes; getOrThrow rethrows a failed
                // Result into the script.
                asyncFunction("pickFile", AsyncFunctionBinding {
                    pickFile(context.pluginId, it[0] as String).getOrThrow()
                })
                asyncFunction("pickDirectory", AsyncFunctionBinding {
                    pickDirectory(context.pluginId, it[0] as String).getOrThrow()
                })
            }
            // Runs after define so the bridge script can already see host.
            evaluateAndroidBridge(js, context)
            return evaluatePluginCode(js, code)?.toString() ?: ""
        } finally {
            // In finally so the engine is freed even when evaluation throws.
            js.close()
        }
    }

    /** Reads files of the plugin's own folder; paths may not leave it. */
    fun resolvePluginDataFile(context: RunContext, relativePath: String): File {
        // canonicalFile resolves ".." and symlinks before the check, so "a/../../x" is judged by
        // where it really lands.
        val file = File(context.installDir, relativePath).canonicalFile
        // The added separator stops a sibling such as ".../demo2" passing for ".../demo"; the
        // folder itself fails too, since its path lacks the trailing separator.
        if (!file.path.startsWith(context.installDir.canonicalPath + File.separator)) throw SecurityException("path outside plugin: $relativePath")
        return file
    }

    fun executeFridaScript(context: RunContext, script: String): Any? {
        // The script goes through a temporary file in the app cache that finally deletes whatever
        // the outcome; runBlocking holds the calling thread until runFridaScript ends, and a
        // failure comes back as the text "Error: message" instead of throwing.
        val file = File.createTempFile("plugin-${context.pluginId}", ".js", PluginManager.appContext.cacheDir)
        try {
            file.writeText(script)
            return runBlocking { runFridaScript(file) }.getOrElse { "Error: ${it.message}" }
        } finally {
            file.delete()
        }
    }

    /** headers: "Name: value" lines. Returns the response body. */
    fun httpRequest(method: String, url: String, body: String, headers: String): Any? {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        // 15 s to connect and 30 s per read; a bad URL or a network failure propagates to the
        // caller.
        conn.connectTimeout = 15000
        conn.readTimeout = 30000
        // Lines without a colon are skipped, and only the first colon splits, so "X-Time: 12:30"
        // sends name "X-Time" with value "12:30".
        headers.lines().filter { ':' in it }.forEach { conn.setRequestProperty(it.substringBefore(':').trim(), it.substringAfter(':').trim()) }
        if (body.isNotEmpty()) {
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        // Status 400 and above read errorStream, which may be null and then gives ""; the status
        // code itself is not returned.
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return stream?.use { it.readBytes().decodeToString() } ?: ""
    }

    /** Starts a shell command of the plugin under id; its output goes to onLine. */
    fun startProcess(context: RunContext, id: String, command: String, onLine: (String) -> Unit) {
        // The permission is checked first; any process already under this id is then destroyed
        // before the new one takes its map entry.
        requirePermission(context, Permission.PROCESS)
        stopProcess(context, id)
        // Runs through sh -c in the install folder; stderr is merged so onLine sees both streams
        // in one sequence.
        val process = ProcessBuilder("sh", "-c", command).directory(context.installDir).redirectErrorStream(true).start()
        processes["${context.pluginId}/$id"] = process
        // One plain thread per process reads until the stream closes, so onLine is called on that
        // thread, not the main one.
        Thread { process.inputStream.bufferedReader().forEachLine(onLine) }.start()
    }

    /**
     * False both for unknown ids and for processes that have exited.
     */
    fun isProcessAlive(context: RunContext, id: String) = processes["${context.pluginId}/$id"]?.isAlive == true

    /**
     * Returns Unit when a process was destroyed and null when none was under the key.
     */
    fun stopProcess(context: RunContext, id: String): Any? = processes.remove("${context.pluginId}/$id")?.destroy()

    fun stopAllForPlugin(pluginId: String) {
        // The prefix includes the slash, so stopping "demo" leaves "demo2" alone; handles are only
        // forgotten from the map.
        processes.keys.filter { it.startsWith("$pluginId/") }.forEach { processes.remove(it)?.destroy() }
        handles.keys.removeAll { it.startsWith("$pluginId/") }
    }

    /**
     * Stores the value under the plugin-scoped key and returns just the number, which JavaScript
     * passes back later.
     */
    private fun handle(pluginId: String, value: Any): String {
        val h = nextHandle.getAndIncrement()
        handles["$pluginId/$h"] = value
        return h.toString()
    }

    private fun launchContext() = currentActivityRef.get()?.get() ?: PluginManager.appContext

    /**
     * Class.forName throws on an unknown name; the reply is JSON text such as
     * {"handle":"5","className":"java.lang.String"}.
     */
    fun androidImportClassPayload(pluginId: String, payload: String): Any? {
        val cls = Class.forName(payload.trim())
        return JSONObject().put("handle", handle(pluginId, cls)).put("className", cls.name).toString()
    }

    fun androidGetLaunchIntentForPackagePayload(pluginId: String, payload: String): Any? {
        // Returns the text "null" when the package has no launch intent.
        val intent = launchContext().packageManager.getLaunchIntentForPackage(payload.trim()) ?: return "null"
        return JSONObject().put("handle", handle(pluginId, intent)).toString()
    }

    /** payload: {"handle"} of a launch intent, or {"action", "data", "package", "className"}. */
    fun androidStartActivityPayload(pluginId: String, payload: String): Any? {
        val o = JSONObject(payload)
        // The handle form copies the stored intent, so flags added below leave the stored one
        // unchanged; an unknown or non-Intent handle fails through error().
        val intent = if (o.has("handle")) Intent(handles["$pluginId/${o.getString("handle")}"] as? Intent ?: error("no such intent"))
        else Intent(o.optString("action", Intent.ACTION_VIEW)).apply {
            o.optString("data").takeIf { it.isNotEmpty() }?.let { data = Uri.parse(it) }
            o.optString("package").takeIf { it.isNotEmpty() }?.let { pkg ->
                setPackage(pkg)
                o.optString("className").takeIf { it.isNotEmpty() }?.let { setClassName(pkg, it) }
            }
        }
        val ctx = launchContext()
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Posted to the main thread, so "ok" means queued, not started; a launch failure is thrown
        // there, not back to the script.
        Handler(Looper.getMainLooper()).post { ctx.startActivity(intent) }
        return "ok"
    }

    /**
     * Answers "true" or "false" as text, for whether this plugin held that handle.
     */
    fun androidReleasePayload(pluginId: String, payload: String): Any? = (handles.remove("$pluginId/${payload.trim()}") != null).toString()

    /** Terminal entries run in the plugin's folder, through r2's shell escape. */
    fun resolveTerminalStartupCommand(pluginId: String, command: String): Result<String> = runCatching {
        // first throws when the plugin is not installed, and runCatching turns that into a failed
        // Result; each single quote in the path becomes '\'' so the cd argument stays one quoted
        // word, while command follows unquoted.
        val dir = PluginManager.installed.value.first { it.state.id == pluginId }.state.installDir
        "!cd '${dir.replace("'", "'\\''")}' && $command"
    }

    /** Opens the system picker on the current activity; its result completes the pending request. */
    internal fun launchPicker(key: String, directory: Boolean) {
        // The whole body runs on the main thread, where the activity result registry is used.
        Handler(Looper.getMainLooper()).post {
            val activity = currentActivityRef.get()?.get() as? ComponentActivity
            val pending = if (directory) pendingDirPickers else pendingFilePickers
            if (activity == null) {
                // Without a ComponentActivity the waiting caller fails at once instead of waiting
                // forever.
                pending[key]?.completeExceptionally(IllegalStateException("no activity"))
                return@post
            }
            val registry = activity.activityResultRegistry
            if (directory) {
                lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Uri?>
                // lateinit lets the callback unregister its own launcher after one result; a
                // cancelled pick gives a null uri, which completes with "".
                launcher = registry.register("plugin-picker:$key", ActivityResultContracts.OpenDocumentTree()) { uri ->
                    pending[key]?.complete(uri?.toString() ?: ""); launcher.unregister()
                }
                // OpenDocumentTree takes an optional starting URI; null leaves the start to the
                // system.
                launcher.launch(null)
            } else {
                lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
                launcher = registry.register("plugin-picker:$key", ActivityResultContracts.OpenDocument()) { uri ->
                    pending[key]?.complete(uri?.toString() ?: ""); launcher.unregister()
                }
                // Any MIME type may be picked.
                launcher.launch(arrayOf("*/*"))
            }
        }
    }
}
