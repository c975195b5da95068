package top.melvodor.r2droid.feature.r2frida.data

/** A memory search hit: its address (hex), the value read there and the value type searched. */
data class FridaSearchResult(val address: String, val value: String, val type: String)
