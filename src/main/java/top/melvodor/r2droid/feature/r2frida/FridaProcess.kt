package top.melvodor.r2droid.feature.r2frida

/**
 * File-private data class; two entries are equal only when pid and name both match.
 */
private data class FridaProcess(
    val pid: String,
    val name: String
)
