package top.melvodor.r2droid.feature.terminal.ui

/**
 * File-private: only code in this file can use these modifier kinds.
 */
private enum class ModifierType { CTRL, ALT }
