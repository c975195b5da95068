package top.melvodor.r2droid.feature.bininfo.data

import android.util.JsonReader

// Reads an address given as a string, either signed or as an unsigned 64-bit value.
internal fun JsonReader.nextAddr(): Long {
    val s = nextString()
    // Values above Long.MAX_VALUE keep their bits, so "18446744073709551615" becomes -1.
    return s.toLongOrNull() ?: s.toULong().toLong()
}
