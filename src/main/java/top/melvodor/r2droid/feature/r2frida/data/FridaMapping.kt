package top.melvodor.r2droid.feature.r2frida.data

/** A memory range of the target (`:dmj`); [base] is a 0x hex string. */
data class FridaMapping(val base: String, val size: Long, val protection: String, val filePath: String?)

/** A row of an r2frida list tab: library, entry, export, string, symbol, section or function. */
data class FridaItem(val name: String, val address: String, val info: String = "")
