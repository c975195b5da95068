/*
 * Events the hex view sends to its view model: open the view over a range, load chunks near an
 * address, or write hex, text or assembly at an address.
 */
package top.melvodor.r2droid.feature.hex

import top.melvodor.r2droid.core.data.model.Section

sealed class HexEvent {
    data class LoadHex(val sections: List<Section>, val filePath: String?, val cursorAddress: Long) : HexEvent()
    data class PreloadHex(val address: Long) : HexEvent()
    data class LoadHexChunk(val address: Long) : HexEvent()
    data class WriteHex(val address: Long, val hex: String) : HexEvent()
    data class WriteString(val address: Long, val text: String) : HexEvent()
    data class WriteAsm(val address: Long, val asm: String) : HexEvent()
}
