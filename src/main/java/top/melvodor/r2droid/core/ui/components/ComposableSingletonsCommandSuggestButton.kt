/*
 * Holds a composable lambda, created once at file initialization, that draws a monospace
 * dollar-sign prompt in the small title style.
 */
package top.melvodor.r2droid.core.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

internal val commandSuggestPromptLambda = createCommandSuggestPromptLambda()
private fun createCommandSuggestPromptLambda() = @Composable{
Text(text = "$", style = MaterialTheme.typography.titleSmall, fontFamily = FontFamily.Monospace)
}
