/*
 * Dispatches one home-screen UI event: each navigation event runs its matching callback, and error
 * and message events show their text in a Toast.
 */
package top.melvodor.r2droid.feature.home

import android.widget.Toast

internal suspend inline fun handleHomeUiEvent(
    event: HomeUiEvent,
    context: android.content.Context,
    onNavigateToProject: () -> Unit,
    onNavigateToAbout: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToFeatures: () -> Unit,
    onNavigateToProotSetup: () -> Unit
) {
    when (event) {
        is HomeUiEvent.NavigateToProject -> onNavigateToProject()
        is HomeUiEvent.NavigateToAbout -> onNavigateToAbout()
        is HomeUiEvent.NavigateToSettings -> onNavigateToSettings()
        is HomeUiEvent.NavigateToFeatures -> onNavigateToFeatures()
        is HomeUiEvent.NavigateToProotSetup -> onNavigateToProotSetup()
        is HomeUiEvent.ShowError -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
        is HomeUiEvent.ShowMessage -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
    }
}
