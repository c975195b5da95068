package top.melvodor.r2droid.feature.r2frida

/**
 * File-private; each mode carries its scheme as a lowercase string matching its name.
 */
private enum class FridaConnectMode(val scheme: String) {
    Attach("attach"),
    Spawn("spawn"),
    Launch("launch")
}
