package top.melvodor.r2droid.feature.disasm

import top.melvodor.r2droid.core.data.model.XrefsData

/**
 * Xrefs state for code cross-reference analysis.
 */
data class XrefsState(
    val visible: Boolean = false,
    val data: XrefsData = XrefsData(),
    val isLoading: Boolean = false,
    val targetAddress: Long = 0
)
