/*
 * Keeps the disassembly rows of one address range in a single list that readers take from snapshot
 * without the lock. Every public loader holds the mutex, so loads and growths never interleave,
 * and each change swaps in a new list instead of changing the old one. A fresh load seeks back to
 * an instruction boundary, fetches one chunk forward and then prepends one chunk backward. After
 * that, growth extends either end.
 */
package top.melvodor.r2droid.feature.disasm.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import top.melvodor.r2droid.core.data.model.DisasmInstruction

/**
 * A contiguous window of instructions within [minAddr, maxAddr), grown by chunks at either end
 * and replaced when a jump leaves it.
 */
class DisasmDataManager(val minAddr: Long, val maxAddr: Long, private val repository: DisasmRepository) {
    private val mutex = Mutex()
    /**
     * Receives the number of rows each load added; does nothing until set.
     */
    private var onChunkLoaded: (Int) -> Unit = {}

    /** The loaded instructions in address order; a new list after every change. */
    @Volatile
    var snapshot: List<DisasmInstruction> = emptyList()
        private set

    fun setOnChunkLoaded(cb: (Int) -> Unit) {
        onChunkLoaded = cb
    }

    fun getInstructionAt(index: Int): DisasmInstruction? = snapshot.getOrNull(index)

    suspend fun resetAndLoadAround(address: Long) = mutex.withLock { loadAround(address) }

    suspend fun loadChunkAroundAddress(address: Long) = mutex.withLock { if (!covers(address)) loadAround(address) }

    suspend fun loadMore(forward: Boolean) = mutex.withLock { grow(forward) }

    /** Grows the window when [address] lies within [radius] chunks of one of its ends. */
    suspend fun preloadAround(address: Long, radius: Int) = mutex.withLock {
        val i = indexOf(address)
        if (!covers(address)) return@withLock
        // With radius 2 the threshold is 2 * 100 / 2 = 100 rows. An index below 100 grows
        // backward, and fewer than 100 rows after the index grows forward.
        if (i < radius * CHUNK / 2) grow(false)
        if (snapshot.size - i < radius * CHUNK / 2) grow(true)
    }

    /** Index of the instruction at (or last before) [address], loading around it when outside the window. */
    suspend fun loadAndFindIndex(address: Long): Int = mutex.withLock {
        if (!covers(address)) loadAround(address)
        indexOf(address)
    }

    /** Drops the window, so that the next load starts afresh at the jump target. */
    suspend fun prepareForJump() = mutex.withLock {
        snapshot = emptyList()
    }

    private fun covers(address: Long) = snapshot.isNotEmpty() && address >= snapshot.first().addr &&
        address < snapshot.last().let { it.addr + it.size }

    /**
     * Gives 0 when the list is empty or every row lies after the address, so the result is never
     * negative.
     */
    private fun indexOf(address: Long) = (snapshot.indexOfLast { it.addr <= address }).coerceAtLeast(0)

    private suspend fun loadAround(address: Long) {
        // The maxOf stops maxAddr - 1 from falling below minAddr when the range is empty.
        val target = address.coerceIn(minAddr, maxOf(minAddr, maxAddr - 1))
        // The window starts on the instruction at or before the target, not inside one.
        val from = maxOf(minAddr, target - BACK_BYTES)
        // pDj reads from `from` through the target byte, so the last instruction starts at or
        // before the target. For example, target 0x1000 reads 401 bytes from 0xE70.
        val start = repository.getDisassembly(from, target + 1 - from, bytes = true).lastOrNull()?.addr ?: target
        snapshot = repository.getDisassembly(start, CHUNK.toLong()).filter { it.addr < maxAddr }
        onChunkLoaded(snapshot.size)
        // Adds one backward chunk so that the target is not the first row, unless it already sits
        // at minAddr.
        grow(false)
    }

    private suspend fun grow(forward: Boolean) {
        val cur = snapshot
        if (cur.isEmpty()) return
        val chunk = if (forward) {
            val next = cur.last().let { it.addr + it.size }
            if (next >= maxAddr) return
            repository.getDisassembly(next, CHUNK.toLong()).filter { it.addr in next until maxAddr }
        } else {
            val first = cur.first().addr
            if (first <= minAddr) return
            val from = maxOf(minAddr, first - BACK_BYTES)
            // Keeps only instructions that end at or before the current first row, so prepended
            // rows never overlap it.
            repository.getDisassembly(from, first - from, bytes = true).filter { it.addr + it.size <= first }
        }
        if (chunk.isEmpty()) return
        snapshot = if (forward) cur + chunk else chunk + cur
        onChunkLoaded(chunk.size)
    }

    private companion object {
        const val CHUNK = 100
        const val BACK_BYTES = 400L
    }
}
