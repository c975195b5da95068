/*
 * Shows a bottom sheet listing r2 analysis commands as radio rows and passes the chosen one to
 * onRun; dismissing the sheet and pressing cancel both call onCancel.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** r2's analysis levels, lightest first. */
private val analysisLevels = listOf("aa", "aaa", "aaaa")

/** Asks which analysis to run on the new session; cancel opens it without analysis. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AnalysisBottomSheet(onRun: (String) -> Unit, onCancel: () -> Unit) {
    // Starts at "aaa"; the choice is remembered only while the sheet is composed, so each new
    // sheet starts there again.
    var level by remember { mutableStateOf("aaa") }
    ModalBottomSheet(onDismissRequest = onCancel) {
        Column(Modifier.padding(16.dp)) {
            analysisLevels.forEach {
                // selectable makes the whole row a tap target, not just the radio button; both
                // update the same state.
                Row(
                    Modifier.fillMaxWidth().selectable(level == it) { level = it },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = level == it, onClick = { level = it })
                    Text(it)
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onCancel, content = `ComposableSingletons$AnalysisBottomSheetKt`.cancelTextLambda)
                // Passes the command string itself, "aaa" when the user changes nothing.
                Button(onClick = { onRun(level) }, content = `ComposableSingletons$AnalysisBottomSheetKt`.runTextLambda)
            }
        }
    }
}
