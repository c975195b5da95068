package top.melvodor.r2droid.feature.graph.ui

/** Allocates evenly spaced track positions for edge routing, stepping away from base in the given direction. */
class TrackAllocator(private val base: Float, private val direction: Float = 1f) {
    /**
     * Never resets, so each instance hands out an ever-growing series of tracks.
     */
    private var count = 0
    fun allocate(): Float {
        // With direction 1 the values are base, base+12, base+24. A negative direction steps the
        // other way.
        val y = base + count * direction * 12f
        count++
        return y
    }
}
