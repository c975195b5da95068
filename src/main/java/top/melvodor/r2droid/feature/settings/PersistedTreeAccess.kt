/*
 * Pairs a tree Uri with a display title and summary; as a data class, equality compares all three
 * fields.
 */
package top.melvodor.r2droid.feature.settings

import android.net.Uri

data class PersistedTreeAccess(
    val uri: Uri,
    val title: String,
    val summary: String
)
