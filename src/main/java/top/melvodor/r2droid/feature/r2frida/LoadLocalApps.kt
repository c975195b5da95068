/*
 * Replaces the value of localApps with the installed apps that lack FLAG_SYSTEM, sorted by
 * lowercased display label so that letter case does not change the order.
 */
package top.melvodor.r2droid.feature.r2frida

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState

internal fun loadLocalApps(pm: PackageManager, localApps: MutableState<List<ApplicationInfo>>) {
    localApps.value = pm.getInstalledApplications(0)
        .filter { (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0 }
        .sortedBy { pm.getApplicationLabel(it).toString().lowercase() }
}
