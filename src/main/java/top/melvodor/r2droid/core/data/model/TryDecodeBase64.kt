/*
 * Decodes text from Base64 to UTF-8 only if it matches the pattern and re-encodes to the identical
 * string. Otherwise, or on any decode exception, it returns text unchanged.
 */
package top.melvodor.r2droid.core.data.model

import android.util.Base64

private val BASE64_REGEX = Regex("^[A-Za-z0-9+/]+=*$")

internal fun tryDecodeBase64(text: String): String {
    return if (BASE64_REGEX.matches(text)) {
        try {
            val decoded = Base64.decode(text, Base64.NO_WRAP)
            val result = String(decoded, Charsets.UTF_8)
            if (Base64.encodeToString(decoded, Base64.NO_WRAP) == text) result else text
        } catch (e: Exception) { text }
    } else text
}
