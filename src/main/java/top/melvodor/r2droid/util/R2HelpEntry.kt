package top.melvodor.r2droid.util

// ==================== Parsed Help Data ====================

data class R2HelpEntry(val command: String, val args: String, val description: String)
