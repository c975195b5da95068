package top.melvodor.r2droid.feature.debug.ui

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

/**
 * Holds the register sheet's composable lambdas as single shared instances.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsRegisterPanelKt {
    // Drag handle shown at the top of the register bottom sheet
    internal val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
