package top.melvodor.r2droid.util

/** One r2 command run in a session, with its output (or its error). */
data class LogEntry(val id: Long, val command: String, val output: String)
