/*
 * Closes the drawer when run as a coroutine block, since DrawerState.close suspends.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

class CloseDrawerCoroutine(
    private val drawerState: DrawerState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
