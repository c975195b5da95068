package top.melvodor.r2droid.feature.r2frida

/**
 * Two entries are equal only when pid and name both match.
 */
data class FridaProcess(
    val pid: String,
    val name: String
)
