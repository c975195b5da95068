/*
 * Idle and Reconnecting are singletons, while Success and Error each carry a message string.
 */
package top.melvodor.r2droid.feature.project

/**
 * Reconnection state
 */
sealed class ReconnectState {
    object Idle : ReconnectState()
    object Reconnecting : ReconnectState()
    data class Success(val message: String) : ReconnectState()
    data class Error(val message: String) : ReconnectState()
}
