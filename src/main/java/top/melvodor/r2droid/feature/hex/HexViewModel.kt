/*
 * Turns hex-view events into work on one HexDataManager and the repository. LoadHex builds a new
 * manager over an address range and preloads around the cursor. Each finished chunk bumps a
 * version counter the UI can watch to redraw. Writes go to r2 first, and then the manager rereads
 * the chunks they touched so the shown bytes match the file.
 */
package top.melvodor.r2droid.feature.hex

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.melvodor.r2droid.core.data.model.Section
import top.melvodor.r2droid.feature.hex.data.HexDataManager
import top.melvodor.r2droid.feature.hex.data.HexRepository

class HexViewModel(private val hexRepository: HexRepository) : ViewModel() {
    /**
     * Null until the first LoadHex, so preload and chunk events sent before then do nothing; each
     * LoadHex replaces it with a new manager.
     */
    var hexDataManager: HexDataManager? = null
        private set
    private val _hexDataManagerState = MutableStateFlow<HexDataManager?>(null)
    val hexDataManagerState: StateFlow<HexDataManager?> = _hexDataManagerState.asStateFlow()
    /**
     * Counts finished chunk loads; only a change in the value matters, not the number itself.
     */
    private val _hexCacheVersion = MutableStateFlow(0)
    val hexCacheVersion: StateFlow<Int> = _hexCacheVersion.asStateFlow()

    fun onEvent(event: HexEvent) {
        when (event) {
            is HexEvent.LoadHex -> loadHex(event.sections, event.filePath, event.cursorAddress)
            is HexEvent.PreloadHex -> hexDataManager?.let { viewModelScope.launch { it.preloadAround(event.address) } }
            is HexEvent.LoadHexChunk -> hexDataManager?.let { viewModelScope.launch { it.loadChunk(event.address) } }
            // Hex goes in whole bytes: an odd digit count is refused.
            is HexEvent.WriteHex -> if (event.hex.length % 2 == 0) {
                // Two digits make one byte, so "90c3" reloads 2 bytes from the address.
                write(event.address, event.hex.length / 2) { hexRepository.writeHex(event.address, event.hex) }
            }
            is HexEvent.WriteString -> write(event.address, event.text.length) { hexRepository.writeString(event.address, event.text) }
            // The assembled length is unknown; one instruction fits in 16 bytes.
            is HexEvent.WriteAsm -> write(event.address, 16) { hexRepository.writeAsm(event.address, event.asm) }
        }
    }

    /** The range: all sections not at 0, else the file, else 1 MB. */
    private fun loadHex(sections: List<Section>, filePath: String?, cursorAddress: Long) {
        // Sections at address 0 are left out, and each section ends at the larger of vSize and
        // size. E.g. sections at 0x1000 (vSize 0x200, size 0x180) and 0x3000 (size 0x50) give the
        // range 0x1000..0x3050.
        val mapped = sections.filter { it.vAddr != 0L }
        var minAddr = mapped.minOfOrNull { it.vAddr } ?: 0L
        var maxAddr = mapped.maxOfOrNull { it.vAddr + maxOf(it.vSize, it.size) } ?: 0L
        if (maxAddr <= minAddr) {
            minAddr = 0L
            maxAddr = filePath?.let { File(it) }?.takeIf { it.isFile }?.length() ?: 0L
        }
        if (maxAddr <= minAddr) maxAddr = 0x100000L
        // The start is rounded down to 16 so rows line up, e.g. 0x1008 becomes 0x1000.
        val manager = HexDataManager(minAddr and 15L.inv(), maxAddr, hexRepository)
        manager.setOnChunkLoaded { _hexCacheVersion.value += 1 }
        hexDataManager = manager
        _hexDataManagerState.value = manager
        viewModelScope.launch { manager.preloadAround(cursorAddress) }
    }

    private fun write(address: Long, length: Int, block: suspend () -> Result<String>) {
        // Read before the launch, so the reload goes to the manager that was current when the
        // write was asked for, even if a LoadHex replaces it meanwhile.
        val manager = hexDataManager
        viewModelScope.launch {
            block()
            manager?.reload(address, length)
        }
    }
}
