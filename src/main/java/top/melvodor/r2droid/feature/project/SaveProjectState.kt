/*
 * Two singleton states sit beside Success and Error, and those two compare equal when their
 * messages match.
 */
package top.melvodor.r2droid.feature.project

/**
 * Save project state
 */
sealed class SaveProjectState {
    object Idle : SaveProjectState()
    object Saving : SaveProjectState()
    data class Success(val message: String) : SaveProjectState()
    data class Error(val message: String) : SaveProjectState()
}
