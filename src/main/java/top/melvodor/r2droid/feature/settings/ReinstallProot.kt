package top.melvodor.r2droid.feature.settings

import android.content.Context
import androidx.compose.runtime.State
import top.melvodor.r2droid.util.ProotInstaller

/** Reinstalls PRoot using the currently selected build mode and rootfs alias. */
suspend fun reinstallProot(context: Context, prootBuildMode: State<String>, prootRootfsAlias: State<String>) {
    // Here only "manual" picks the manual path; any other mode value, including "auto", uses the
    // automatic install.
    if (prootBuildMode.value == "manual") {
        ProotInstaller.installManual(context, prootRootfsAlias.value, true)
    } else {
        ProotInstaller.install(context, prootRootfsAlias.value, true)
    }
}
