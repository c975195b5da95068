package top.melvodor.r2droid.core.data.prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's settings, kept in SharedPreferences; [init] runs once from the Application. */
object SettingsManager {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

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

    /** "disasm", "hex", "decompiler" or "graph". */
    var defaultJumpTarget: String
        get() = prefs.getString("default_jump_target", "disasm")!!
        set(value) = prefs.edit().putString("default_jump_target", value).apply()

    var maxLogEntries: Int
        get() = prefs.getInt("max_log_entries", 1000)
        set(value) = prefs.edit().putInt("max_log_entries", value).apply()
}
