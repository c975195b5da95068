/*
 * Wraps r2 commands for the hex view. p8 output is decoded from hexpairs into bytes, while wx, w
 * and wa write hex, text and assembly at an address; each call returns the data source's Result.
 */
package top.melvodor.r2droid.feature.hex.data

import top.melvodor.r2droid.core.data.source.R2DataSource

/** Reads and writes the bytes of the opened file through r2. */
class HexRepository(private val r2DataSource: R2DataSource) {
    /** [length] bytes at [address], from `p8`'s hexpairs. */
    suspend fun readBytes(address: Long, length: Int): Result<ByteArray> =
        r2DataSource.executeCommand("p8 $length @ $address").mapCatching { out ->
            val hex = out.trim()
            // Two characters make one byte; an odd trailing character is dropped by the integer
            // division.
            ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        }

    suspend fun writeHex(address: Long, hex: String) = r2DataSource.executeCommand("wx $hex @ $address")

    suspend fun writeString(address: Long, text: String) = r2DataSource.executeCommand("w $text @ $address")

    suspend fun writeAsm(address: Long, asm: String) = r2DataSource.executeCommand("wa $asm @ $address")
}
