/*
 * Serializable two-value mode, R2 or Frida, which kotlinx serialization encodes by constant name.
 */
package top.melvodor.r2droid.feature.ai.data

import kotlinx.serialization.Serializable

@Serializable
enum class AiExecutionMode {
    R2,
    Frida
}
