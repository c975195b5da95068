/*
 * Shows a register map in a modal bottom sheet: a title over one row per register, with the name
 * beside its value in hex. Dismissing the sheet calls onDismiss.
 */
package top.melvodor.r2droid.feature.debug.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R
import top.melvodor.r2droid.ui.theme.LocalAppFont

/** The debugger's registers, name and value, in a bottom sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterPanel(registers: Map<String, Long>, onDismiss: () -> Unit) {
    val font = LocalAppFont.current
    ModalBottomSheet(onDismissRequest = onDismiss, dragHandle = ComposableSingletonsRegisterPanelKt.dragHandle) {
        Text(stringResource(R.string.debug_registers), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
        LazyColumn(Modifier.padding(16.dp)) {
            items(registers.toList()) { (name, value) ->
                Row {
                    // A fixed 72 dp name column lines the values up across rows.
                    Text(name, Modifier.width(72.dp), fontFamily = font, color = MaterialTheme.colorScheme.primary)
                    // Prints at least eight hex digits, e.g. 4198400 prints as 0x00401000;
                    // negative values, which is how registers past Long.MAX_VALUE arrive, print as
                    // 16 digits.
                    Text("0x%08x".format(value), fontFamily = font)
                }
            }
        }
    }
}
