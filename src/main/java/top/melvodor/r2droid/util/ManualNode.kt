package top.melvodor.r2droid.util

/** A command in the manual: [prefix] opens its own help (`<prefix>?`). */
data class ManualNode(val prefix: String, val args: String, val description: String)
