package top.melvodor.r2droid.feature.disasm

/**
 * State for multi-select mode in the disassembly viewer.
 * The selected range spans [startAddr] and [endAddr] in either order.
 */
data class MultiSelectState(
    val active: Boolean = false,
    val startAddr: Long = -1L,
    val endAddr: Long = -1L
) {
    /** Whether the given address falls within the selected range (inclusive). */
    fun contains(addr: Long): Boolean {
        // An inactive state matches no address, so the -1 defaults never select anything.
        if (!active) return false
        // The range may be stored backwards; start 0x40 and end 0x10 cover 0x10..0x40.
        val lo = minOf(startAddr, endAddr)
        val hi = maxOf(startAddr, endAddr)
        return addr in lo..hi
    }

    /** The start address (always the lower one). */
    val rangeStart: Long get() = minOf(startAddr, endAddr)

    /** The end address (always the higher one). */
    val rangeEnd: Long get() = maxOf(startAddr, endAddr)
}
