/*
 * Sends the initialize event to the project view model once, when this composable first enters
 * composition.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * 首次组合时触发项目初始化。
 */
@Composable
internal fun InitializeProjectEffect(viewModel: ProjectViewModel) {
    LaunchedEffect(Unit) {
        viewModel.onEvent(ProjectEvent.Initialize)
    }
}
