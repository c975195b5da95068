/*
 * Draws an 18dp lock icon for a result's freeze state: a closed lock tinted with the theme's error
 * color when frozen, otherwise an open lock in the muted onSurfaceVariant color.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 冻结/解冻图标 slot。 */
@Composable
internal fun FreezeIconContent(
    isFrozen: Boolean
) {
    // With contentDescription null, accessibility services announce nothing for the icon itself.
    Icon(
        imageVector = if (isFrozen) Icons.Filled.Lock else Icons.Filled.LockOpen,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = if (isFrozen) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
