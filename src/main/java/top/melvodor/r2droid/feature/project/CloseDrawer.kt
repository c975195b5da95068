/*
 * Closes the navigation drawer by launching its suspending close animation in the caller's
 * coroutine scope.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 在给定协程作用域中关闭侧边栏。
 */
internal fun closeDrawer(
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    scope.launch { drawerState.close() }
}
