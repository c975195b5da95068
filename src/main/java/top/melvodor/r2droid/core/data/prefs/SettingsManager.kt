/*
 * Exposes each setting as a property that reads the private settings file on every get. Each set
 * writes with apply(), which commits asynchronously. init must run before any property is touched,
 * since prefs is lateinit. Getters supply the defaults, so nothing needs writing on first launch,
 * and resetAll restores them all by clearing the file.
 */
package top.melvodor.r2droid.core.data.prefs

import android.content.Context
import android.content.SharedPreferences
import java.io.File

/** The app's settings, kept in SharedPreferences; [init] runs once from the Application. */
object SettingsManager {
    /**
     * Reading any property before init throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // applicationContext keeps no Activity alive through this object. Calling init again just
        // rebinds prefs to the same file.
        prefs = context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    /**
     * Defaults to 9090 when unset.
     */
    var httpPort: Int
        get() = prefs.getInt("http_port", 9090)
        set(value) = prefs.edit().putInt("http_port", value).apply()

    /** r2pipe mode: r2's HTTP server instead of its stdin/stdout. */
    var useHttpMode: Boolean
        get() = prefs.getBoolean("use_http_mode", false)
        set(value) = prefs.edit().putBoolean("use_http_mode", value).apply()

    var useProotMode: Boolean
        get() = prefs.getBoolean("use_proot_mode", false)
        set(value) = prefs.edit().putBoolean("use_proot_mode", value).apply()

    /**
     * Defaults to alpine when unset.
     */
    var prootRootfsAlias: String
        get() = prefs.getString("proot_rootfs_alias", "alpine")!!
        set(value) = prefs.edit().putString("proot_rootfs_alias", value).apply()

    /** "auto" or "manual"; installProotForBuildMode and reinstallProot test for these exact values. */
    var prootBuildMode: String
        get() = prefs.getString("proot_build_mode", "auto")!!
        set(value) = prefs.edit().putString("proot_build_mode", value).apply()

    /**
     * Empty until set.
     */
    var prootCustomCommand: String
        get() = prefs.getString("proot_custom_command", "")!!
        set(value) = prefs.edit().putString("proot_custom_command", value).apply()

    /** Base URL of the rootfs archives: `<url>/<alias>.tar.gz`. */
    var prootRootfsUrl: String
        get() = prefs.getString("proot_rootfs_url", "")!!
        set(value) = prefs.edit().putString("proot_rootfs_url", value).apply()

    /** URLs of the r2frida plugin archive (a ZIP): the main source and the China mirror. */
    var r2fridaUrl: String
        get() = prefs.getString("r2frida_url", "")!!
        set(value) = prefs.edit().putString("r2frida_url", value).apply()

    /**
     * Empty until set, like r2fridaUrl.
     */
    var r2fridaChinaUrl: String
        get() = prefs.getString("r2frida_china_url", "")!!
        set(value) = prefs.edit().putString("r2frida_china_url", value).apply()

    /** frida-server the r2frida page connects to. */
    var fridaHost: String
        get() = prefs.getString("frida_host", "127.0.0.1")!!
        set(value) = prefs.edit().putString("frida_host", value).apply()

    /**
     * Kept as text, unlike httpPort, with default 27042.
     */
    var fridaPort: String
        get() = prefs.getString("frida_port", "27042")!!
        set(value) = prefs.edit().putString("frida_port", value).apply()

    /** Answers the latest release as JSON with `tag_name` and `html_url`. */
    var updateUrl: String
        get() = prefs.getString("update_url", "")!!
        set(value) = prefs.edit().putString("update_url", value).apply()

    /** A language tag, or "" to follow the system. */
    var language: String
        get() = prefs.getString("language", "")!!
        set(value) = prefs.edit().putString("language", value).apply()

    /** "system", "light" or "dark". */
    var darkMode: String
        get() = prefs.getString("dark_mode", "system")!!
        set(value) = prefs.edit().putString("dark_mode", value).apply()

    /** A `Decompiler` name. */
    var decompilerDefault: String
        get() = prefs.getString("decompiler_default", "R2_PDC")!!
        set(value) = prefs.edit().putString("decompiler_default", value).apply()

    /** "disasm", "hex", "decompiler" or "graph". */
    var defaultJumpTarget: String
        get() = prefs.getString("default_jump_target", "disasm")!!
        set(value) = prefs.edit().putString("default_jump_target", value).apply()

    /**
     * Defaults to 1000 when unset.
     */
    var maxLogEntries: Int
        get() = prefs.getInt("max_log_entries", 1000)
        set(value) = prefs.edit().putInt("max_log_entries", value).apply()

    /**
     * Defaults to 8000 when unset.
     */
    var aiTruncateLimit: Int
        get() = prefs.getInt("ai_truncate_limit", 8000)
        set(value) = prefs.edit().putInt("ai_truncate_limit", value).apply()

    /** AI providers, active model and prompts, as JSON. */
    var aiConfig: String
        get() = prefs.getString("ai_config", "")!!
        set(value) = prefs.edit().putString("ai_config", value).apply()

    /** Saved AI chats, as JSON. */
    var aiChats: String
        get() = prefs.getString("ai_chats", "")!!
        set(value) = prefs.edit().putString("ai_chats", value).apply()

    /**
     * clear() drops every key, so each getter falls back to its default. apply() writes the change
     * in the background.
     */
    fun resetAll() = prefs.edit().clear().apply()

    /** The r2rc r2 loads: r2 runs with HOME set to the app's files dir. */
    fun r2rcFile(context: Context) = File(context.filesDir, ".radare2rc")
}
