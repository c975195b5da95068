/*
 * Renders hex viewer rows in Jetpack Compose: an address column, eight byte cells split into two
 * groups of four, and an ASCII column. HexPlaceholderRow draws a grey skeleton of that layout,
 * while HexVisualRow draws real bytes with cursor, highlight, in-progress edit text and an
 * optional per-byte menu. Taps in the hex area are mapped to a byte by computeHexColumn, using the
 * measured row width and eight equal cells with a 1.dp divider after the fourth. Taps in the ASCII
 * area are divided by the fixed cell width, and both report addr plus column.
 */
package top.melvodor.r2droid.feature.hex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.melvodor.r2droid.R
import top.melvodor.r2droid.ui.theme.LocalAppFont

/**
 * Draws a row with the same column widths as HexVisualRow (70.dp address, weighted byte area,
 * 100.dp ASCII) but with grey blocks in place of bytes, so a row shown before its data arrives
 * keeps the same geometry; only the address is real.
 */
@Composable
fun HexPlaceholderRow(
    addr: Long,
    hexAddressBackground: Color = Color(0xFFDDDDDD),
    hexAddressText: Color = Color.Black,
    hexDivider: Color = Color(0xFFBDBDBD)
) {
    val backgroundColor = colorResource(R.color.hex_placeholder_row)
    val blockColor = colorResource(R.color.hex_placeholder_block)
    val fontFamily = LocalAppFont.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Address column
        Box(
            modifier = Modifier
                .width(70.dp)
                .fillMaxHeight()
                .background(hexAddressBackground)
                .padding(start = 4.dp, top = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // %06X pads to at least six upper-case hex digits, so addr 416 shows as 0001A0; larger
            // addresses print wider and are not cut.
            Text(
                text = "%06X".format(addr),
                color = hexAddressText,
                fontSize = 12.sp,
                fontFamily = fontFamily,
                lineHeight = 14.sp
            )
        }

        VerticalDivider()

        // Hex bytes block
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // There are always eight blocks, matching the eight-slot row of HexVisualRow, whatever
            // addr is.
            for (j in 0 until 8) {
                // Mimic individual byte box
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(20.dp)
                        .padding(2.dp)
                        .background(blockColor, RoundedCornerShape(2.dp))
                )
            }
        }

        VerticalDivider()
        
        // ASCII block
        Box(
             modifier = Modifier
                .width(100.dp)
                .height(20.dp)
                .padding(4.dp)
                .background(blockColor, RoundedCornerShape(2.dp))
        )
    }
}

@Composable
fun HexVisualRow(
    addr: Long,
    bytes: List<Byte>,
    index: Int,
    cursorAddress: Long,
    selectedColumn: Int,
    highlightColor: Color,
    onByteClick: (Long) -> Unit,
    onByteLongClick: (Long) -> Unit = {},
    showMenu: Boolean = false,
    menuTargetAddress: Long? = null,
    menuContent: @Composable () -> Unit = {},
    editingBuffer: String = "",
    hexAddressBackground: Color = Color(0xFFDDDDDD),
    hexAddressText: Color = Color(0xFF424242),
    hexRowEven: Color = Color.White,
    hexRowOdd: Color = Color(0xFFE8EAF6),
    hexDivider: Color = Color(0xFFBDBDBD),
    hexByteText: Color = Color.Black
) {
    // Stripe parity comes from the address rather than the list position: addr 24 gives rowIndex
    // 3, which is odd, so the row uses hexRowOdd.
    val rowIndex = addr / 8
    val backgroundColor = if (rowIndex % 2 == 1L) hexRowOdd else hexRowEven
    val fontFamily = LocalAppFont.current

    // True when the cursor falls within this row's span, e.g. addr 16 with 8 bytes covers 16..23;
    // with an empty byte list the upper bound is addr - 1, so it is always false.
    val cursorInRow = cursorAddress >= addr && cursorAddress <= addr + bytes.size - 1

    // Colors
    val cursorBackground = MaterialTheme.colorScheme.primaryContainer
    val cursorText = MaterialTheme.colorScheme.onPrimaryContainer
    val editText = MaterialTheme.colorScheme.tertiary

    val density = LocalDensity.current
    // Must equal the 1.dp width of the divider Box drawn before byte 4, since computeHexColumn
    // subtracts it when splitting the measured width into columns.
    val dividerWidthPx = with(density) { 1.dp.toPx() }
    val paddingPx = with(density) { 4.dp.toPx() }
    
    // Measured width of the hex byte area in pixels, written by onSizeChanged and read by the tap
    // handlers through the state delegate, so a tap sees the latest width; before the first
    // measurement it is 0, which makes computeHexColumn return -1 and the tap is ignored.
    var hexRowWidthPx by remember { mutableIntStateOf(0) }
    val charWidth = 12.dp
    // Each ASCII cell is 12.dp wide, and the ASCII tap handler divides by this pixel value to find
    // the column, so the two must stay in step.
    val charWidthPx = with(density) { charWidth.toPx() }
    
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Address column
        Box(
            modifier = Modifier
                .width(70.dp)
                .fillMaxHeight()
                .background(hexAddressBackground),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "%06X".format(addr),
                color = hexAddressText,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = fontFamily,
                lineHeight = 14.sp
            )
        }

        VerticalDivider()

        // Hex bytes block - gesture detection at parent level for accurate hit testing
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .onSizeChanged { hexRowWidthPx = it.width }
                .pointerInput(addr, bytes.size) {
                    // Gestures are detected on the whole byte area rather than per cell, so the
                    // tap position is mapped to a column by arithmetic; the pointerInput keys
                    // restart detection when addr or the byte count changes. A column outside
                    // bytes.indices, including -1, fires no callback.
                    detectTapGestures(
                        onLongPress = { offset ->
                            val col = computeHexColumn(offset.x, hexRowWidthPx.toFloat(), dividerWidthPx, bytes.size)
                            if (col in bytes.indices) onByteLongClick(addr + col)
                        },
                        onTap = { offset ->
                            val col = computeHexColumn(offset.x, hexRowWidthPx.toFloat(), dividerWidthPx, bytes.size)
                            if (col in bytes.indices) onByteClick(addr + col)
                        }
                    )
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            bytes.forEachIndexed { j, b ->
                // j here is the byte index within the line (0..7)
                val isRealCursor = (addr + j) == cursorAddress
                // selectedColumn is compared with the in-row index, so a selected column lights up
                // in every row, crossing the highlighted cursor row.
                val isSelected = j == selectedColumn

                // Used for separating 4 bytes
                if (j == 4) {
                    Box(modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight()
                        .background(hexDivider))
                }

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(
                            if (isRealCursor) cursorBackground
                            else     Color.Transparent
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Highlight if the cursor is in this row or the column is selected
                    if (!isRealCursor && (cursorInRow || isSelected)) {
                        // The highlight overlay fills the cell under the text; the cursor cell
                        // itself is skipped so its primaryContainer background stays visible.
                        Box(modifier = Modifier
                            .matchParentSize()
                            .background(highlightColor))
                    }

                    // While a byte is being edited, the partial input replaces the stored byte in
                    // the cursor cell only, e.g. buffer "A" shows instead of "3F"; the ASCII
                    // column still shows the stored byte.
                    val text = if (isRealCursor && editingBuffer.isNotEmpty()) editingBuffer else "%02X".format(b)

                    val textColor = when {
                        // The edit case must be tested before the plain cursor case, since both
                        // require isRealCursor.
                        isRealCursor && editingBuffer.isNotEmpty() -> editText
                        isRealCursor -> cursorText
                        else -> hexByteText
                    }

                    Text(
                        text = text,
                        color = textColor,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = fontFamily,
                        textAlign = TextAlign.Center
                    )
                    
                    // The menu is composed inside the target byte's Box, so whatever menuContent
                    // draws is laid out relative to that cell.
                    if (showMenu && menuTargetAddress == (addr + j)) {
                        menuContent()
                    }
                }
            }
            
            // Fill remaining if insufficient bytes in last row
             if (bytes.size < 8) {
                 // Pads a short last row up to eight weighted slots, adding the divider if the
                 // bytes stopped before index 4, so cells keep the width of full rows and the
                 // layout model in computeHexColumn still holds; e.g. 3 bytes add empty slots 3..7
                 // with the divider before slot 4.
                 for (j in bytes.size until 8) {
                     if (j == 4) {
                        Box(modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight()
                            .background(hexDivider))
                     }
                     Spacer(Modifier.weight(1f))
                 }
             }
        }

        VerticalDivider()
        
        // ASCII block
        Row(
             modifier = Modifier
                .width(100.dp) // No weight
                .padding(start = 4.dp)
                .pointerInput(addr, bytes.size) {
                    // Offsets here are measured inside the 4.dp start padding, because
                    // pointerInput follows padding in the chain. With 12.dp at density 2 (24px per
                    // cell), x = 60 gives column 2; taps right of the last character are clamped
                    // to the last byte.
                    detectTapGestures(
                        onTap = { offset ->
                            val col = (offset.x / charWidthPx).toInt().coerceIn(0, bytes.size - 1)
                            onByteClick(addr + col)
                        }
                    )
                },
             horizontalArrangement = Arrangement.Start
        ) {
             bytes.forEachIndexed { j, b ->
                val isRealCursor = (addr + j) == cursorAddress
                val isSelected = j == selectedColumn
                
                // Masking with 0xFF turns signed bytes into 0..255 before the char conversion, so
                // byte -1 becomes 255, which is outside ' '..'~' and shows as '.', while 0x41
                // shows as 'A'.
                val c = (b.toInt() and 0xFF).toChar()
                // Bytes outside printable ASCII render as "." (as xxd shows them) so the 8-character
                // column keeps its width.
                val text = if (c in ' '..'~') c.toString() else "."
                
                Box(
                    modifier = Modifier
                        .width(charWidth)
                        .background(
                            if (isRealCursor) cursorBackground
                            else Color.Transparent
                        ),
                    contentAlignment = Alignment.Center
                ) {
                     if (!isRealCursor && (cursorInRow || isSelected)) {
                        Box(modifier = Modifier.matchParentSize().background(highlightColor))
                     }

                     Text(
                        text = text,
                        color = if (isRealCursor) cursorText else hexByteText,
                        fontSize = 13.sp,
                        fontFamily = FontFamily.Monospace
                     )
                }
             }
        }
    }
}

/**
 * Map a horizontal tap/long-press x-position to a byte column index (0..7).
 * Accounts for equal-weight columns and a center divider.
 *
 * Layout model (from left):
 *   [bytes 0..3] [dividerPx] [bytes 4..7]
 *
 * Each column cell gets an equal slice: (totalWidth - dividerPx) / 8
 */
private fun computeHexColumn(tapX: Float, totalWidth: Float, dividerPx: Float, byteCount: Int): Int {
    // No bytes, or no measured width yet, yields -1, which the callers' indices check discards.
    if (byteCount <= 0 || totalWidth <= 0f) return -1
    // Example: totalWidth 801 and dividerPx 1 give columnWidth 100, dividerStart 400 and
    // dividerEnd 401; the divisor stays 8 for short rows because the padded layout always has
    // eight slots.
    val columnWidth = (totalWidth - dividerPx) / 8f
    val dividerStart = columnWidth * 4
    val dividerEnd = dividerStart + dividerPx

    return when {
        // With the example widths, x = 250 gives column 2; in a 3-byte row x = 350 gives 3, which
        // is clamped to 2.
        tapX < dividerStart -> {
            // Left half: columns 0..3
            (tapX / columnWidth).toInt().coerceIn(0, minOf(3, byteCount - 1))
        }
        // Points on the divider line, e.g. x = 400.5, count as column 3, or as the last byte if
        // the row is shorter.
        tapX < dividerEnd -> {
            // Inside the divider: snap to the last column of the left group
            3.coerceAtMost(byteCount - 1)
        }
        else -> {
            // Right half: columns 4..7; with no bytes there, snap to the last byte
            val relative = tapX - dividerEnd
            // With the example widths, x = 650 gives relative 249, so index 2 + 4 = 6.
            val idx = (relative / columnWidth).toInt() + 4
            // With four or fewer bytes nothing exists on the right, so any right-half tap selects
            // the last byte; with 5 bytes, x = 650 clamps 6 down to 4.
            if (byteCount <= 4) byteCount - 1 else idx.coerceIn(4, minOf(7, byteCount - 1))
        }
    }
}
