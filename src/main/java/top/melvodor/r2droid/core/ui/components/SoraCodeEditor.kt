package top.melvodor.r2droid.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.github.rosemoe.sora.widget.CodeEditor

/** The sora code editor; [onEditorReady] runs once it exists and again when the caller passes a new one. */
@Composable
fun SoraCodeEditor(modifier: Modifier = Modifier, language: String, onEditorReady: (CodeEditor) -> Unit) {
    AndroidView(factory = { CodeEditor(it) }, modifier = modifier, update = onEditorReady)
}
