/*
 * Holds one shared button label whose text is a fixed English literal rather than a string
 * resource, so it is never localized.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPluginPageRendererKt {

    val openAdvancedTerminalText: @Composable (RowScope.() -> Unit) = {
        Text("Open Advanced Terminal")}

}
