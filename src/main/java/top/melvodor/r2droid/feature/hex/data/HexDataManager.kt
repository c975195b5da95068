/*
 * Caches the view range as chunks keyed by their start, each start being viewStartAddress plus a
 * multiple of CHUNK_SIZE. Rows read from this cache and give null until their chunk arrives.
 * loadChunk fills a chunk through the repository and fires the chunk-loaded callback; reload drops
 * and refetches chunks after a write.
 */
package top.melvodor.r2droid.feature.hex.data

import java.util.concurrent.ConcurrentHashMap

/**
 * The bytes of [viewStartAddress]..[viewEndAddress] in 16-byte rows, read from r2 in chunks of
 * [CHUNK_SIZE] bytes as rows are shown.
 */
class HexDataManager(
    val viewStartAddress: Long,
    val viewEndAddress: Long,
    private val repository: HexRepository
) {
    private val chunks = ConcurrentHashMap<Long, ByteArray>()
    private val loading = ConcurrentHashMap.newKeySet<Long>()
    private var onChunkLoaded: (Long) -> Unit = {}

    /**
     * Rounds up: a range of 0x1001 bytes needs 257 rows, and the last row holds one byte.
     */
    val totalRows: Int = ((viewEndAddress - viewStartAddress + 15) / 16).toInt()

    fun setOnChunkLoaded(callback: (Long) -> Unit) { onChunkLoaded = callback }

    fun getRowAddress(rowIndex: Int): Long = viewStartAddress + rowIndex * 16L

    fun getRowIndexForAddress(address: Long): Int = Math.floorDiv(address - viewStartAddress, 16L).toInt()

    /** The row's bytes, or null while its chunk is not loaded. */
    fun getRowData(rowIndex: Int): ByteArray? {
        val address = getRowAddress(rowIndex)
        val start = chunkStart(address)
        val chunk = chunks[start] ?: return null
        val from = (address - start).toInt()
        // A short read leaves a chunk smaller than CHUNK_SIZE, so rows past its end stay null.
        if (from >= chunk.size) return null
        return chunk.copyOfRange(from, minOf(from + 16, chunk.size))
    }

    /** Loads the chunk holding [address] unless it is cached or already loading. */
    suspend fun loadChunk(address: Long) {
        if (address !in viewStartAddress until viewEndAddress) return
        val start = chunkStart(address)
        // add returns false when another coroutine is already loading this start, so each chunk
        // has at most one read in flight.
        if (chunks.containsKey(start) || !loading.add(start)) return
        try {
            // The last chunk stops at the range end: with a view of 0x1000..0x1500, the chunk at
            // 0x1400 reads 256 bytes.
            val length = minOf(CHUNK_SIZE.toLong(), viewEndAddress - start).toInt()
            repository.readBytes(start, length).onSuccess {
                chunks[start] = it
                onChunkLoaded(start)
            }
        } finally {
            loading.remove(start)
        }
    }

    /** The chunk at [address] and the one after it, for scrolling down. */
    suspend fun preloadAround(address: Long) {
        loadChunk(address)
        loadChunk(chunkStart(address) + CHUNK_SIZE)
    }

    /** Drops the chunks that [length] bytes at [address] touch and reads them again. */
    suspend fun reload(address: Long, length: Int) {
        var start = chunkStart(address)
        // Walks every chunk from the one holding address to the last byte written. E.g. with the
        // view at 0x1000, 32 bytes at 0x13F0 reload the chunks at 0x1000 and 0x1400. A length of 0
        // still refreshes one chunk.
        while (start < address + maxOf(length, 1)) {
            chunks.remove(start)
            loadChunk(start)
            start += CHUNK_SIZE
        }
    }

    private fun chunkStart(address: Long) =
        viewStartAddress + Math.floorDiv(address - viewStartAddress, CHUNK_SIZE.toLong()) * CHUNK_SIZE

    companion object {
        const val CHUNK_SIZE = 1024
    }
}
