package top.melvodor.r2droid.feature.plugin

/**
 * 常量进度提供者。
 * 用于提供固定的进度值。
 */
private class ConstantProgress(private val progress: Float) : () -> Float {
    /**
     * This always returns the value fixed at construction, so new progress needs a new instance.
     */
    override fun invoke(): Float = progress
}
