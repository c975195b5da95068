package top.melvodor.r2droid.feature.ai.ui

/**
 * Adding a constant breaks any exhaustive when over this type.
 */
private enum class PromptType { Agent, InstrExplain, DisasmPolish }
