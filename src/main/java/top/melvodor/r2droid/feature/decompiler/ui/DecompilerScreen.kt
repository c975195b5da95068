package top.melvodor.r2droid.feature.decompiler.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.melvodor.r2droid.core.data.model.DecompilationData
import top.melvodor.r2droid.feature.project.ProjectViewModel
import top.melvodor.r2droid.ui.theme.LocalAppFont

@Composable
fun DecompilationViewer(
    viewModel: ProjectViewModel,
    data: DecompilationData,
    cursorAddress: Long,
    onAddressClick: (Long) -> Unit,
    onJumpAndDecompile: (Long) -> Unit = {}
) {
    // Collected as state, so toggling line numbers or wrapping in the view model recomposes the
    // viewer.
    val showLineNumbers by viewModel.decompilerShowLineNumbers.collectAsState()
    val wordWrap by viewModel.decompilerWordWrap.collectAsState()

    // isBlank is true for empty or whitespace-only code, so such output shows the placeholder and
    // none of the state below is set up.
    if (data.code.isBlank()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text("No Decompilation Data", style = MaterialTheme.typography.bodyLarge)
        }
        return
    }

    // 本地 zoom
    var zoomScale by remember { mutableFloatStateOf(viewModel.decompilerZoomScale.value.toFloat()) }
    // The zoom starts from the view model's value once, and pinching then changes only this local
    // value. The effect reruns whenever the trigger counter changes, and any positive value resets
    // zoom to 1, while the initial 0 is ignored.
    val resetZoomTrigger by viewModel.resetZoomTrigger.collectAsState()
    LaunchedEffect(resetZoomTrigger) { if (resetZoomTrigger > 0) zoomScale = 1.0f }
    // Font size and line height scale together, so zoom 1.5 gives 19.5sp text on 27sp lines.
    val codeSizeSp = (13f * zoomScale).sp
    val lineSizeSp = (18f * zoomScale).sp

    // This is null until the first onTextLayout callback, and every layout-dependent step below
    // stops while it is null.
    var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    val scrollState = rememberScrollState()

    // split code into lines for line number display
    val codeLines = data.code.lines()

    // Find current line where cursor is located (offset -> line index)
    val currentLineIndex = remember(data.annotations, cursorAddress) {
        // The result is -1 when there is no cursor or no matching annotation, and then no gutter
        // row is highlighted.
        if (cursorAddress == 0L) return@remember -1
        val ann = data.annotations.find { it.offset == cursorAddress }
        if (ann != null && ann.start >= 0 && ann.start < data.code.length) {
            var charsSoFar = 0
            var lineIdx = 0
            for (line in codeLines) {
                charsSoFar += line.length + 1 // +1 for newline
                if (charsSoFar > ann.start) return@remember lineIdx
                lineIdx++
            }
        }
        -1
    }

    // The same color marks the cursor's span in the code and its row in the gutter.
    val highlightColor = Color(0xFF1A3A60)
    val annotatedCode = AnnotatedString.Builder(data.code).apply {
        data.annotations.forEach { ann ->
            if (ann.start in 0..data.code.length && ann.end in 0..data.code.length && ann.start < ann.end) {
                // The background is added for every annotation whose address matches the cursor,
                // not only the first, and it stacks with the foreground color added below.
                if (ann.offset == cursorAddress && cursorAddress != 0L) {
                    addStyle(SpanStyle(background = highlightColor), ann.start, ann.end)
                }

                // An unknown highlight kind gets no span, so that text keeps the default color set
                // on Text.
                val color = when (ann.syntaxHighlight) {
                    "offset" -> Color(0xFFB5CEA8)
                    "string" -> Color(0xFFCE9178)
                    "keyword" -> Color(0xFFC586C0)
                    "local_variable" -> Color(0xFF9CDCFE)
                    "global_variable" -> Color(0xFF4EC9B0)
                    "comment" -> Color(0xFF6A9955)
                    "datatype" -> Color(0xFF569CD6)
                    "function_name" -> Color(0xFFFFD700)
                    else -> null
                }
                color?.let { addStyle(SpanStyle(color = it), ann.start, ann.end) }
            }
        }
    }.toAnnotatedString()

    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // The screen height in pixels is used to place the target line about a third of the way down
    // the viewport.
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }

    // These two flags stop a re-layout, such as one caused by zoom or wrap changes, from scrolling
    // again while the cursor address stays the same.
    var previousAddress by remember { mutableLongStateOf(cursorAddress) }
    var hasAutoScrolled by remember { mutableStateOf(false) }

    // The effect is keyed on the layout too, so the first layout scrolls to an address that was
    // set before the text was measured. For example, a line top of 2000px on a 2400px screen gives
    // a target of 2000 - 800 = 1200.
    LaunchedEffect(cursorAddress, textLayoutResult) {
        val layout = textLayoutResult ?: return@LaunchedEffect
        if (cursorAddress == 0L) return@LaunchedEffect
        if (hasAutoScrolled && cursorAddress == previousAddress) return@LaunchedEffect
        previousAddress = cursorAddress
        hasAutoScrolled = true

        val annotation = data.annotations.find { it.offset == cursorAddress } ?: return@LaunchedEffect
        // Skips annotations that start beyond the laid-out text before asking the layout for a
        // line.
        if (annotation.start >= layout.layoutInput.text.length) return@LaunchedEffect

        val lineNum = layout.getLineForOffset(annotation.start)
        val lineTop = layout.getLineTop(lineNum)
        val target = (lineTop - screenHeightPx / 3).toInt().coerceAtLeast(0)
        scrollState.animateScrollTo(target)
    }

    // Auto-scroll to the selected item when triggered
    val scrollToSelectionTrigger by viewModel.scrollToSelectionTrigger.collectAsState()
    // Unlike the cursor effect, this ignores the previous-address check, so each new positive
    // trigger value scrolls again even when the address has not changed.
    LaunchedEffect(scrollToSelectionTrigger) {
        if (scrollToSelectionTrigger > 0) {
            val layout = textLayoutResult ?: return@LaunchedEffect
            if (cursorAddress == 0L) return@LaunchedEffect
            val annotation = data.annotations.find { it.offset == cursorAddress } ?: return@LaunchedEffect
            if (annotation.start >= layout.layoutInput.text.length) return@LaunchedEffect
            val lineNum = layout.getLineForOffset(annotation.start)
            val lineTop = layout.getLineTop(lineNum)
            val target = (lineTop - screenHeightPx / 3).toInt().coerceAtLeast(0)
            scrollState.animateScrollTo(target)
        }
    }

    // compute widths for line number column
    val lineNumWidth = remember(codeLines.size, zoomScale) {
        // For example, 250 lines at zoom 1 give 3 digits, so 3 * 10 + 16 = 46dp.
        val digits = codeLines.size.toString().length // number of digits
        (digits * 10f * zoomScale + 16f).dp
    }

    // This state is attached only when wrapping is off.
    val horizontalScroll = rememberScrollState()
    // Height of each source line in px when wrapped, so line numbers stay aligned
    val lineHeights = remember(textLayoutResult, wordWrap, codeLines.size) {
        // Gives null when there is no layout yet or wrapping is off, and the gutter then uses the
        // fixed scaled line height for every row.
        textLayoutResult?.let { layout ->
            if (!wordWrap) return@let null
            // Each source line's height runs from the top of the visual line holding its first
            // character to the top of the visual line holding the next source line's first
            // character. A source line wrapped onto three visual lines therefore gets three lines
            // of height. Offsets are capped at the last character index.
            codeLines.mapIndexed { i, _ ->
                val lineStartOffset = codeLines.take(i).sumOf { it.length + 1 }
                val lineEndOffset = lineStartOffset + codeLines[i].length + 1
                val lineNum = layout.getLineForOffset(lineStartOffset.coerceAtMost(layout.layoutInput.text.length - 1))
                val lineTop = layout.getLineTop(lineNum)
                val nextLineTop = if (i < codeLines.size - 1) {
                    val nextLineNum = layout.getLineForOffset(lineEndOffset.coerceAtMost(layout.layoutInput.text.length - 1))
                    layout.getLineTop(nextLineNum)
                } else {
                    // The last source line runs to the bottom of the final visual line.
                    layout.getLineBottom(layout.lineCount - 1)
                }
                nextLineTop - lineTop
            }
        }
    }

    // The code text can be selected and copied, while the gutter sits inside DisableSelection so
    // line numbers are left out of the selection.
    SelectionContainer {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF1E1E1E))
                .pointerInput(Unit) {
                    // Pinch to zoom
                    awaitEachGesture {
                        // requireUnconsumed = false lets a pinch begin even when a child has
                        // already consumed the first down event.
                        awaitFirstDown(requireUnconsumed = false)
                        do {
                            val event = awaitPointerEvent()
                            // Only events with more than one pointer change the zoom, which leaves
                            // single-finger drags to scrolling and taps to the text.
                            if (event.changes.size > 1) {
                                val zoom = event.calculateZoom()
                                if (zoom != 1f) {
                                    zoomScale *= zoom
                                    // Consuming the changes keeps the scroll containers from also
                                    // reacting to the pinch. The loop runs until every pointer is
                                    // lifted.
                                    event.changes.forEach { it.consume() }
                                }
                            }
                        } while (event.changes.any { it.pressed })
                    }
                }
        ) {
            // Both columns use scrollState and the same 8dp top and bottom padding, so gutter rows
            // stay level with the code lines as they scroll.
            if (showLineNumbers) {
                DisableSelection {
                    Box(
                        modifier = Modifier
                            .width(lineNumWidth)
                            .verticalScroll(scrollState)
                            .background(Color(0xFF252526))
                            .padding(top = 8.dp, bottom = 8.dp)
                    ) {
                        Column {
                            codeLines.forEachIndexed { index, _ ->
                                val isCurrent = index == currentLineIndex
                                // Wrapped heights are in pixels and are converted to dp, and
                                // otherwise each row is one scaled line height.
                                val rowHeight = lineHeights?.getOrNull(index)?.let { with(density) { it.toDp() } }
                                    ?: with(density) { lineSizeSp.toDp() }
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(rowHeight)
                                        .background(
                                            if (isCurrent) highlightColor else Color.Transparent
                                        ),
                                    contentAlignment = Alignment.CenterEnd
                                ) {
                                    Text(
                                        text = "${index + 1}",
                                        color = if (isCurrent) Color.White else Color(0xFF858585),
                                        fontSize = codeSizeSp,
                                        fontFamily = LocalAppFont.current,
                                        modifier = Modifier.padding(end = 8.dp)
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // weight(1f) gives the code all the width the gutter leaves free, and horizontal
            // scrolling is added only when lines are not wrapped.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .then(
                        if (wordWrap)
                            Modifier.verticalScroll(scrollState)
                        else
                            Modifier
                                .verticalScroll(scrollState)
                                .horizontalScroll(horizontalScroll)
                    )
                    .padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = annotatedCode,
                    color = Color(0xFFD4D4D4),
                    fontSize = codeSizeSp,
                    lineHeight = lineSizeSp,
                    fontFamily = LocalAppFont.current,
                    softWrap = wordWrap,
                    modifier = Modifier.pointerInput(cursorAddress, data) {
                        // Keyed on cursorAddress and data, so the gesture handler restarts when
                        // either changes. A tap position becomes a character offset, and the first
                        // annotation whose range covers it and whose address is nonzero is
                        // reported. Since a double-tap handler is set, a single tap is reported
                        // only after the double-tap timeout has passed.
                        detectTapGestures(
                            onTap = { position ->
                                val layout = textLayoutResult ?: return@detectTapGestures
                                val offset = layout.getOffsetForPosition(position)
                                val ann = data.annotations.find { offset >= it.start && offset < it.end && it.offset != 0L }
                                if (ann != null) onAddressClick(ann.offset)
                            },
                            onDoubleTap = { position ->
                                val layout = textLayoutResult ?: return@detectTapGestures
                                val offset = layout.getOffsetForPosition(position)
                                val ann = data.annotations.find { offset >= it.start && offset < it.end && it.offset != 0L }
                                if (ann != null) onJumpAndDecompile(ann.offset)
                            }
                        )
                    },
                    onTextLayout = { result -> textLayoutResult = result }
                )
            }
        }
    }
}
