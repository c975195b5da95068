package top.melvodor.r2droid.feature.r2frida.data

/** A trace on [target] (an address or a symbol) with the events it logged while running. */
data class MonitorInstance(
    val id: Long,
    val target: String,
    val isRunning: Boolean = false,
    val events: List<String> = emptyList(),
    val filter: String = ""
)
