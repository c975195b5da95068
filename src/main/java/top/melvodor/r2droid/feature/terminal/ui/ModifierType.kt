/*
 * Lists the two modifiers an ExtraKeyDef may carry: CTRL and ALT.
 */
package top.melvodor.r2droid.feature.terminal.ui

internal enum class ModifierType { CTRL, ALT }
