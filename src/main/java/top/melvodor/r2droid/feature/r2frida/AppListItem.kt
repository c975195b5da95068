/*
 * Shows one installed app as a clickable row. On each tap it reads the current mode, host and
 * port, adds the app's package name, builds a Frida connect command and passes it to onConnect.
 */
package top.melvodor.r2droid.feature.r2frida

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.AppListItem(
    apps: List<ApplicationInfo>,
    index: Int,
    pm: PackageManager,
    onConnect: (String) -> Unit,
    selectedConnectMode: MutableState<FridaConnectMode>,
    host: MutableState<String>,
    port: MutableState<String>
) {
    // index must lie within the bounds of apps.
    val appInfo = apps[index]
    AppItem(
        appInfo = appInfo,
        pm = pm,
        onClick = {
            val target = buildFridaConnectCommand(selectedConnectMode.value, host.value, port.value, appInfo.packageName)
            onConnect(target)
        }
    )
}
