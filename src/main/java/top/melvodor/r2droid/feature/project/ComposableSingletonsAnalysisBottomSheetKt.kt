package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.melvodor.r2droid.R

/**
 * Each label lambda is created once in this object and shared, so callers get the same instance
 * rather than a new allocation.
 */
object `ComposableSingletons$AnalysisBottomSheetKt` {

    // Label content for the cancel and run buttons of the analysis sheet
    internal val cancelTextLambda: (@Composable RowScope.() -> Unit) = {
        Text(stringResource(R.string.proj_analysis_cancel))
    }
    internal val runTextLambda: (@Composable RowScope.() -> Unit) = {
        Text(stringResource(R.string.proj_analysis_run))
    }
}
