/*
 * Holds a key's label, with an optional sequence and modifier; equality compares all three.
 */
package top.melvodor.r2droid.feature.terminal.ui

internal data class ExtraKeyDef(
    val label: String,
    val sequence: String = "",
    val modifier: ModifierType? = null
)
