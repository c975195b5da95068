/*
 * Keeps a weak reference to the current activity in a runtime-wide holder: start and resume record
 * it, and pause, stop and destroy clear it only if it still matches.
 */
package top.melvodor.r2droid.feature.plugin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

class PluginActivityCallbacks internal constructor() : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) {
        PluginRuntime.currentActivityRef.set(WeakReference(activity))
    }

    override fun onActivityResumed(activity: Activity) {
        PluginRuntime.currentActivityRef.set(WeakReference(activity))
    }

    override fun onActivityPaused(activity: Activity) {
        PluginRuntime.clearCurrentActivityIfMatch(activity)
    }

    /**
     * An old activity can stop after the next one has resumed, so the match check keeps the newer
     * one recorded.
     */
    override fun onActivityStopped(activity: Activity) {
        PluginRuntime.clearCurrentActivityIfMatch(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) {
        PluginRuntime.clearCurrentActivityIfMatch(activity)
    }
}
