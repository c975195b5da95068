/*
 * A stateless Compose keypad that passes each pressed digit, uppercase, to the caller and also
 * offers backspace and hide keys. It keeps no state, so the caller's callbacks decide what a digit
 * does to the byte being edited.
 */
package top.melvodor.r2droid.feature.hex.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.KeyboardHide
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R
import top.melvodor.r2droid.ui.theme.LocalAppFont

/** On-screen keys for typing bytes: one hex digit per press. */
@Composable
fun HexKeyboard(onByte: (Char) -> Unit, onBackspace: () -> Unit, onHide: () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
        // chunked(6) gives the rows 0-5, 6-B and C-F. With the two extra keys added to the last
        // row, every row holds six buttons.
        Column(Modifier.padding(4.dp)) {
            "0123456789ABCDEF".chunked(6).forEachIndexed { i, keys ->
                Row {
                    // Every button has weight 1, so the keys share the row width evenly and each
                    // takes a sixth.
                    keys.forEach { c ->
                        TextButton(onClick = { onByte(c) }, modifier = Modifier.weight(1f)) {
                            // LocalAppFont supplies the app's chosen font for the digit labels.
                            Text(c.toString(), fontFamily = LocalAppFont.current)
                        }
                    }
                    // The last row has two free places: backspace and hide.
                    if (i == 2) {
                        TextButton(onClick = onBackspace, modifier = Modifier.weight(1f)) {
                            Icon(Icons.AutoMirrored.Filled.Backspace, stringResource(R.string.hex_keyboard_backspace))
                        }
                        TextButton(onClick = onHide, modifier = Modifier.weight(1f)) {
                            Icon(Icons.Filled.KeyboardHide, stringResource(R.string.hex_keyboard_hide))
                        }
                    }
                }
            }
        }
    }
}
