/*
 * Creates the singleton component on first use and sets up app-wide managers before any activity
 * starts.
 */
package top.melvodor.r2droid

import android.app.Application
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.plugin.PluginActivityCallbacks
import top.melvodor.r2droid.feature.plugin.PluginManager

/** Holds the singleton component, as Hilt's generated application base class would. */
class SecurityApp : Application(), GeneratedComponentManager<DaggerSecurityApp_HiltComponents_SingletonC.SingletonCImpl> {
    /**
     * lazy builds the component once, on the first generatedComponent() call, with lazy's default
     * synchronization.
     */
    private val component by lazy {
        DaggerSecurityApp_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    }

    override fun generatedComponent() = component

    override fun onCreate() {
        super.onCreate()
        // Runs before any activity exists, so SettingsManager.language is ready when
        // MainActivity.attachBaseContext reads it.
        SettingsManager.init(this)
        PluginManager.init(this)
        registerActivityLifecycleCallbacks(PluginActivityCallbacks())
    }
}
