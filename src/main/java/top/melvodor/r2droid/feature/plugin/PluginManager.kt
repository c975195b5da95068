/*
 * Singleton that holds plugin state as flows for the UI. init must run first, because root depends
 * on appContext; ensureInitialized then loads the saved files once. An install downloads or copies
 * a ZIP to a temp file, unpacks it through a staging folder, records its state, runs the install
 * hook, and refreshes the catalog. The manifests are reread from disk whenever the installed list
 * changes.
 */
package top.melvodor.r2droid.feature.plugin

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Installed plugins, the catalog merged from the repository sources, and developer mode. State is
 * kept as JSON under filesDir/plugins; packages are unpacked into filesDir/plugins/packages/<id>.
 */
object PluginManager {
    /**
     * ignoreUnknownKeys lets manifests and indexes carry extra fields, and encodeDefaults writes
     * every field so the saved files are complete.
     */
    internal val json = Json { ignoreUnknownKeys = true; prettyPrint = true; encodeDefaults = true }
    private val states = ListSerializer(InstalledPluginState.serializer())
    private val strings = ListSerializer(String.serializer())

    internal lateinit var appContext: Context
    /**
     * init resets this flag so a new context reloads everything; ensureInitialized is
     * synchronized, so concurrent callers load only once.
     */
    private var loaded = false
    private val root get() = File(appContext.filesDir, "plugins")

    private val _installed = MutableStateFlow<List<InstalledPlugin>>(emptyList())
    internal val _catalog = MutableStateFlow<List<PluginCatalogItem>>(emptyList())
    internal val _repositorySources = MutableStateFlow<List<String>>(emptyList())
    /**
     * Holds a download fraction from 0 to 1 per plugin id, present only while that install runs.
     */
    private val _installProgress = MutableStateFlow<Map<String, Float>>(emptyMap())
    internal val _status = MutableStateFlow("")
    internal val _isWorking = MutableStateFlow(false)
    private val _logs = MutableStateFlow<List<String>>(emptyList())
    internal val _developerConfig = MutableStateFlow(PluginDeveloperConfig())

    val installed: StateFlow<List<InstalledPlugin>> = _installed.asStateFlow()
    val catalog: StateFlow<List<PluginCatalogItem>> = _catalog.asStateFlow()
    val repositorySources: StateFlow<List<String>> = _repositorySources.asStateFlow()
    val installProgress: StateFlow<Map<String, Float>> = _installProgress.asStateFlow()
    val status: StateFlow<String> = _status.asStateFlow()
    val isWorking: StateFlow<Boolean> = _isWorking.asStateFlow()
    val logs: StateFlow<List<String>> = _logs.asStateFlow()
    val developerConfig: StateFlow<PluginDeveloperConfig> = _developerConfig.asStateFlow()

    fun init(context: Context) {
        appContext = context.applicationContext
        loaded = false
        ensureInitialized()
    }

    @Synchronized
    internal fun ensureInitialized() {
        if (loaded) return
        loaded = true
        // A missing or unreadable sources.json falls back to the single built-in source.
        _repositorySources.value = read("sources.json") { json.decodeFromString(strings, it) }
            ?: listOf("https://plugins.example/index.json")
        _developerConfig.value = read("developer.json") { json.decodeFromString(PluginDeveloperConfig.serializer(), it) }
            ?: PluginDeveloperConfig()
        _catalog.value = emptyList()
        _logs.value = emptyList()
        reloadInstalledFromDisk()
    }

    /**
     * Gives null both when the file is absent and when decoding fails, so a corrupt file is
     * treated like a missing one.
     */
    private fun <T> read(name: String, decode: (String) -> T): T? =
        File(root, name).takeIf { it.exists() }?.let { runCatching { decode(it.readText()) }.getOrNull() }

    private fun write(name: String, text: String) {
        // The folder is created first because it may not exist before the first write.
        root.mkdirs()
        File(root, name).writeText(text)
    }

    internal fun readInstalledStates(): List<InstalledPluginState> =
        read("installed.json") { json.decodeFromString(states, it) } ?: emptyList()

    internal fun writeInstalledStates(list: List<InstalledPluginState>) = write("installed.json", json.encodeToString(states, list))

    internal fun writeRepositorySources(list: List<String>) = write("sources.json", json.encodeToString(strings, list))

    internal fun writeDeveloperConfig(config: PluginDeveloperConfig) =
        write("developer.json", json.encodeToString(PluginDeveloperConfig.serializer(), config))

    internal fun reloadInstalledFromDisk() {
        // A plugin whose manifest cannot be read is still listed with a null manifest. It then
        // offers no tabs, no actions and no entry script.
        _installed.value = readInstalledStates().map { state ->
            val manifest = runCatching {
                json.decodeFromString(PluginManifest.serializer(), File(state.installDir, state.manifestPath).readText())
            }.getOrNull()
            InstalledPlugin(state, manifest)
        }
    }

    /**
     * Keeps only the newest 200 lines.
     */
    internal fun appendLog(line: String) = _logs.update { (it + line).takeLast(200) }

    /**
     * Trims, lowercases, and drops everything except letters, digits, dot, underscore and hyphen;
     * e.g. " My Plugin!" becomes "myplugin".
     */
    internal fun normalizePluginId(id: String) = id.trim().lowercase().filter { it.isLetterOrDigit() || it in "._-" }

    internal fun normalizeRepositorySource(url: String): String {
        val s = url.trim()
        return if (s.isEmpty() || "://" in s) s else "https://$s"
    }

    /**
     * Drops blank entries and keeps the first spelling of each URL, compared without regard to
     * case.
     */
    internal fun deduplicateSourcesIgnoreCase(list: List<String>) = list.filter { it.isNotBlank() }.distinctBy { it.lowercase() }

    internal fun sha256Directory(dir: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        // Each file adds its relative path with '/' separators and then its bytes, taken in the
        // order Sha256DirectoryComparator gives.
        dir.walkTopDown().filter { it.isFile }.sortedWith(Sha256DirectoryComparator(dir)).forEach {
            md.update(it.relativeTo(dir).path.replace('\\', '/').toByteArray())
            md.update(it.readBytes())
        }
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    private fun sha256(file: File) =
        MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    internal fun open(url: String): InputStream = connect(url).inputStream

    /**
     * Timeouts are 15 s to connect and 30 s to read. Any status outside 2xx throws, so callers
     * only get a stream for a successful response.
     */
    private fun connect(url: String): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 30000
        if (conn.responseCode !in 200..299) error("HTTP ${conn.responseCode} for $url")
        return conn
    }

    /** Fetches every source, merges the entries (the first source wins an id) with the installed plugins. */
    suspend fun refreshCatalog() = withContext(Dispatchers.IO) {
        // Workspace plugins are synced and installed states reread first, so the installed flags
        // in the catalog are current.
        ensureInitialized()
        syncDeveloperWorkspacePlugins()
        reloadInstalledFromDisk()
        val entries = LinkedHashMap<String, PluginIndexEntry>()
        // A failing source is logged and skipped, and the other sources still count.
        for (source in _repositorySources.value) {
            runCatching {
                val index = json.decodeFromString(PluginIndex.serializer(), open(source).use { it.readBytes().decodeToString() })
                // Entry URLs are resolved against the source URL, so a relative path in the index
                // points next to the index file.
                index.plugins.forEach { entries.putIfAbsent(it.id, it.copy(url = URL(URL(source), it.url).toString())) }
            }.onFailure { appendLog("[catalog] $source failed: ${it.message}") }
        }
        val installed = _installed.value.associateBy { it.state.id }
        _catalog.value = entries.values.map { entry ->
            val plugin = installed[entry.id]
            // The update flag is set only for installed plugins whose catalog version
            // compareVersions ranks above the installed one.
            PluginCatalogItem(entry, plugin, plugin != null && compareVersions(entry.version, plugin.state.version) > 0)
        }
    }

    suspend fun install(entry: PluginIndexEntry): Result<Unit> = withContext(Dispatchers.IO) {
        ensureInitialized()
        working("Installing ${entry.id}...", "install ${entry.id}") {
            // Progress shows 0 right away and is removed in finally, so the UI sees it only while
            // this install runs.
            _installProgress.update { it + (entry.id to 0f) }
            val tmp = File.createTempFile("plugin", ".zip", appContext.cacheDir)
            try {
                val conn = connect(entry.url)
                // contentLengthLong is -1 when the server sends no length, and progress then stays
                // at 0.
                val total = conn.contentLengthLong
                conn.inputStream.use { input ->
                    tmp.outputStream().use { out ->
                        val buf = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            // E.g. 4096 of 16384 bytes gives 0.25.
                            if (total > 0) _installProgress.update { it + (entry.id to done.toFloat() / total) }
                        }
                    }
                }
                val sum = sha256(tmp)
                // The check runs only when the index gives a hash, and the comparison ignores hex
                // case.
                if (!entry.sha256.isNullOrBlank() && !entry.sha256.equals(sum, ignoreCase = true)) {
                    error("sha256 mismatch for ${entry.id}")
                }
                // The computed hash is passed on so installZip does not read the file a second
                // time.
                installZip(tmp, entry.url, entry.id, sum)
            } finally {
                tmp.delete()
                _installProgress.update { it - entry.id }
            }
        }
    }

    suspend fun update(pluginId: String): Result<Unit> = PluginUpdateAction(pluginId).run()

    suspend fun installFromZipUri(uri: Uri): Result<Unit> = withContext(Dispatchers.IO) {
        ensureInitialized()
        working("Installing from ZIP...", "zip $uri") {
            val tmp = File.createTempFile("plugin", ".zip", appContext.cacheDir)
            try {
                // openInputStream can return null; !! turns that into an exception, which the
                // working block reports as a failed install.
                appContext.contentResolver.openInputStream(uri)!!.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                installZip(tmp, uri.toString(), null)
            } finally {
                tmp.delete()
            }
        }
    }

    /**
     * Sets the busy flag and status around block and turns its outcome into status text and a log
     * line. The returned id is dropped from the Result, and a failure comes back as a failed
     * Result rather than a throw.
     */
    private suspend fun working(status: String, what: String, block: suspend () -> String): Result<Unit> {
        _isWorking.value = true
        _status.value = status
        val result = runCatching { block() }
        result.onSuccess { _status.value = "Installed $it"; appendLog("[$what] success") }
            .onFailure { _status.value = "Install failed: ${it.message}"; appendLog("[$what] failed: ${it.message}") }
        _isWorking.value = false
        return result.map { }
    }

    /** Unpacks the ZIP (manifest.json at its root) into the package dir of its id; returns the id. */
    private suspend fun installZip(zip: File, sourceUrl: String, expectedId: String?, sum: String = sha256(zip)): String {
        // Staging is wiped and recreated each time, so files left from an earlier install never
        // mix in.
        val staging = File(root, "staging").apply { deleteRecursively(); mkdirs() }
        ZipInputStream(zip.inputStream()).use { zin ->
            while (true) {
                val e = zin.nextEntry ?: break
                val out = File(staging, e.name)
                // An entry whose resolved path falls outside the staging folder, such as "../x",
                // stops the install.
                if (!out.canonicalPath.startsWith(staging.canonicalPath + File.separator)) error("bad entry: ${e.name}")
                // Parent folders are made for each file first, since a ZIP may list files without
                // directory entries.
                if (e.isDirectory) out.mkdirs() else { out.parentFile!!.mkdirs(); out.outputStream().use { zin.copyTo(it) } }
            }
        }
        val manifest = json.decodeFromString(PluginManifest.serializer(), File(staging, "manifest.json").readText())
        val id = normalizePluginId(manifest.id)
        if (id.isBlank()) error("invalid manifest.id")
        // For a catalog install, the normalized package id must equal the entry id it was
        // installed for.
        if (expectedId != null && id != expectedId) error("package id $id does not match $expectedId")
        // Running instances of the plugin are stopped before its folder is replaced.
        PluginRuntime.stopAllForPlugin(id)
        val dir = File(root, "packages/$id").apply { deleteRecursively(); parentFile!!.mkdirs() }
        // renameTo moves the whole staging folder into place, so packages/<id> then holds exactly
        // the ZIP's files.
        if (!staging.renameTo(dir)) error("cannot move package to $dir")
        val states = readInstalledStates()
        // A reinstall keeps the previous enabled flag; a first install starts enabled.
        val previous = states.firstOrNull { it.id == id }
        val state = InstalledPluginState(
            id, manifest.version, dir.absolutePath, previous?.enabled ?: true, sourceUrl,
            sum, "manifest.json", System.currentTimeMillis()
        )
        // The old record for this id is replaced, and the list stays sorted by id.
        writeInstalledStates((states.filterNot { it.id == id } + state).sortedBy { it.id })
        reloadInstalledFromDisk()
        // The hook runs only for enabled plugins, and only after the reload, so
        // runInstallScriptIfPresent can find the install folder.
        if (state.enabled) runInstallScriptIfPresent(id, "install")
        refreshCatalog()
        return id
    }

    /** Runs the hook function of the plugin's install.js, if the file defines it. */
    internal suspend fun runInstallScriptIfPresent(pluginId: String, hook: String) {
        val dir = _installed.value.firstOrNull { it.state.id == pluginId }?.state?.installDir ?: return
        val file = File(dir, "install.js").takeIf { it.exists() } ?: return
        // The script is evaluated first, and the hook is called only if that name is a function;
        // e.g. hook "install" appends a typeof check and then calls install().
        PluginRuntime.runPluginScript(pluginId, "${file.readText()}\n;if (typeof $hook === 'function') $hook();")
            .onFailure { appendLog("[$hook] $pluginId failed: ${it.message}") }
    }

    suspend fun addRepositorySource(url: String): Result<Unit> {
        ensureInitialized()
        return runCatching {
            val normalized = normalizeRepositorySource(url)
            if (normalized.isBlank()) error("empty source url")
            // The new source goes last, and a duplicate of an existing source that differs only in
            // case is dropped.
            val updated = deduplicateSourcesIgnoreCase(_repositorySources.value + normalized)
            // The list is written to disk before the flow updates, and then the catalog is
            // refetched with the new list.
            writeRepositorySources(updated)
            _repositorySources.value = updated
            refreshCatalog()
        }
    }

    suspend fun updateRepositorySource(oldUrl: String, newUrl: String): Result<Unit> = PluginSourceUpdateAction(oldUrl, newUrl).run()

    /** Writes a new plugin folder with a manifest and main.js into the developer workspace. */
    suspend fun createDeveloperPlugin(request: DeveloperPluginCreateRequest): Result<Unit> = withContext(Dispatchers.IO) {
        ensureInitialized()
        runCatching {
            val workspace = _developerConfig.value.workspaceDir ?: error("no workspace selected")
            val id = normalizePluginId(request.id)
            if (id.isBlank()) error("invalid plugin id")
            val dir = File(workspace, id)
            if (dir.exists()) error("already exists: $dir")
            dir.mkdirs()
            // A blank version defaults to "0.1.0" and a blank name to the id. The manifest asks
            // only for the R2 permission and names main.js as its entry.
            val manifest = PluginManifest(
                id, request.version.ifBlank { "0.1.0" }, request.name.ifBlank { id }, request.description,
                request.author, PLUGIN_API_VERSION, listOf(PluginRuntime.Permission.R2.key), entry = PluginEntry(script = "main.js")
            )
            File(dir, "manifest.json").writeText(json.encodeToString(PluginManifest.serializer(), manifest))
            // The starter main returns the output of r2's i command through host.r2.
            File(dir, "main.js").writeText("function main() {\n  return host.r2('i');\n}\n")
            appendLog("[developer] created $id")
            refreshCatalog()
        }
    }

    /** The text of the plugin's entry script, or "" when it has none. */
    internal fun entryScript(pluginId: String): String {
        val plugin = _installed.value.firstOrNull { it.state.id == pluginId } ?: return ""
        // Also gives "" when the manifest or its entry is missing, or when the script file does
        // not exist.
        return plugin.manifest?.entry?.script?.let { File(plugin.state.installDir, it).takeIf(File::exists)?.readText() }.orEmpty()
    }

    /**
     * Pairs each enabled plugin's id with its manifest and skips plugins whose manifest did not
     * parse.
     */
    private fun enabledManifests() = _installed.value.filter { it.state.enabled }.mapNotNull { p -> p.manifest?.let { p.state.id to it } }

    /**
     * Tabs are labelled with the manifest name, or the plugin id when the name is missing.
     */
    fun projectTabs(): List<PluginProjectTabDescriptor> = enabledManifests().flatMap { (id, m) ->
        m.projectTabs.map { PluginProjectTabDescriptor(id, m.name ?: id, it) }
    }

    fun screenTabs(target: String): List<PluginScreenTabDescriptor> = enabledManifests().flatMap { (id, m) ->
        m.screenTabs.filter { it.target == target }.map { PluginScreenTabDescriptor(id, m.name ?: id, target, it) }
    }

    /**
     * An action shows on a tab when its visibleTabs list holds that tab or the wildcard "*".
     */
    fun projectActions(tab: String): List<PluginProjectActionDescriptor> = enabledManifests().flatMap { (id, m) ->
        m.projectActions.filter { "*" in it.visibleTabs || tab in it.visibleTabs }.map { PluginProjectActionDescriptor(id, m.name ?: id, it) }
    }
}
