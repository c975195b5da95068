package top.melvodor.r2droid.util

// ==================== Parsed Help Group ====================

data class R2HelpGroup(
    val title: String,
    val summary: String,
    val entries: List<R2HelpEntry>
)
