/*
 * Plain value holder with one derived display string.
 */
package top.melvodor.r2droid.core.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A saved r2 project: its script file and when it was last written. */
data class SavedProject(
    val name: String,
    val scriptPath: String,
    val lastModified: Long
) {
    /**
     * Formatted anew on every read, to the minute, in the device's default locale and time zone;
     * lastModified is taken as epoch milliseconds.
     */
    val formattedLastModified: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(lastModified))
}
