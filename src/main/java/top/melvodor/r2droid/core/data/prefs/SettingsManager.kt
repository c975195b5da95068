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
}
