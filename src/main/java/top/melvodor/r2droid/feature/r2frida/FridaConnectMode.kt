package top.melvodor.r2droid.feature.r2frida

/**
 * Each mode carries its scheme as a lowercase string matching its name.
 */
enum class FridaConnectMode(val scheme: String) {
    Attach("attach"),
    Spawn("spawn"),
    Launch("launch")
}
