/*
 * Draws a horizontally scrolling strip of terminal keys and sends each tap down one of two paths.
 * A key with a modifier only asks the caller to flip its CTRL or ALT flag. Every other key hands
 * its fixed sequence to onSend. The bar keeps no state of its own: which modifier is lit comes
 * from the caller, who also decides how a toggled modifier is applied.
 */
package top.melvodor.r2droid.feature.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * Modifier entries carry no sequence; the others are sent verbatim, with the arrows, HOME and END
 * as escape sequences.
 */
private val extraKeys = listOf(
    ExtraKeyDef("ESC", "\u001b"),
    ExtraKeyDef("TAB", "\t"),
    ExtraKeyDef("CTRL", modifier = ModifierType.CTRL),
    ExtraKeyDef("ALT", modifier = ModifierType.ALT),
    ExtraKeyDef("-", "-"),
    ExtraKeyDef("/", "/"),
    ExtraKeyDef("|", "|"),
    ExtraKeyDef("~", "~"),
    ExtraKeyDef("←", "\u001b[D"),
    ExtraKeyDef("↑", "\u001b[A"),
    ExtraKeyDef("↓", "\u001b[B"),
    ExtraKeyDef("→", "\u001b[C"),
    ExtraKeyDef("HOME", "\u001b[H"),
    ExtraKeyDef("END", "\u001b[F")
)

/** Keys a phone keyboard lacks; CTRL and ALT toggle and apply to the next typed key. */
@Composable
fun ExtraKeysBar(
    onSend: (String) -> Unit,
    ctrlActive: Boolean,
    altActive: Boolean,
    onToggleCtrl: () -> Unit,
    onToggleAlt: () -> Unit
) {
    Row(Modifier.fillMaxWidth().background(Color(0xFF212121)).horizontalScroll(rememberScrollState())) {
        extraKeys.forEach { key ->
            val active = (key.modifier == ModifierType.CTRL && ctrlActive) || (key.modifier == ModifierType.ALT && altActive)
            Box(
                Modifier
                    .background(if (active) Color(0xFF616161) else Color.Transparent)
                    .clickable {
                        when (key.modifier) {
                            ModifierType.CTRL -> onToggleCtrl()
                            ModifierType.ALT -> onToggleAlt()
                            null -> onSend(key.sequence)
                        }
                    }
                    .padding(horizontal = 14.dp, vertical = 10.dp)
            ) {
                Text(key.label, color = Color.White, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
