/*
 * Renders one log entry of a lazy list as a full-width card that shows the log text in small body
 * type.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class LogsTabItemContent(
    private val logs: List<String>,
) {
    /**
     * Must be called from composition, because it reads theme typography.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list, so it must fall within logs or the lookup throws
        // IndexOutOfBoundsException.
        val log = logs[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            content = {
                Text(
                    text = log,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        )
    }
}
