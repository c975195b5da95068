/*
 * Enumerates three debug backend kinds as plain constants without properties.
 */
package top.melvodor.r2droid.feature.debug.data

enum class DebugBackend {
    ESIL,
    NATIVE_GDB,
    FRIDA,
}
