/*
 * Two composables draw a vertical track with a thumb beside a list driven by a LazyListState. The
 * first turns the first visible item index into a thumb position and reports target indices. The
 * second places the thumb by where currentAddress falls between viewStartAddress and
 * viewEndAddress, and reports target addresses. Neither scrolls the list itself: drags and taps
 * only call the supplied callbacks, so the caller must perform the move. Scroll changes, drags and
 * taps set shared visibility, drag and highlight flags, which drive an animated alpha and the
 * thumb color.
 */
package top.melvodor.r2droid.core.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import kotlin.math.max
import kotlin.ranges.coerceIn

/**
 * 自定义自动隐藏滚动条
 * - 仅在滚动时显示，静止超过 hideDelayMs（默认3秒）自动隐藏（渐隐）
 * - 可拖动以快速导航到任意位置
 * - 支持精准定位 (onScrollToIndex)
 */
@Composable
fun AutoHideScrollbar(
    listState: LazyListState,
    totalItems: Int,
    modifier: Modifier = Modifier,
    thumbColor: Color = colorResource(R.color.thumb_color),
    trackWidth: Dp = 16.dp,
    thumbWidth: Dp = 8.dp,
    thumbHeight: Dp = 40.dp,
    hideDelayMs: Long = 3000L,
    animationDurationMs: Int = 300,
    alwaysShow: Boolean = false,
    onScrollToIndex: (Int) -> Unit = {}
) {
    // Returning before any remember call means nothing is drawn and no state is kept while the
    // list is empty.
    if (totalItems <= 0) return

    val scope = rememberCoroutineScope()
    // The scroll flow below emits its current value at once, so a bar that starts hidden still
    // fades in for hideDelayMs after first composition.
    var isVisible by remember { mutableStateOf(alwaysShow) }
    // isDragging keeps the bar opaque and blocks every hide timer, while isHighlighted only
    // changes the thumb color.
    var isDragging by remember { mutableStateOf(false) }
    var isHighlighted by remember { mutableStateOf(false) }

    // Animating toward 1 or 0 over animationDurationMs makes showing and hiding a fade rather than
    // a jump.
    val alpha by animateFloatAsState(
        targetValue = when {
            alwaysShow -> 1f
            isVisible || isDragging -> 1f
            else -> 0f
        },
        animationSpec = tween(durationMillis = animationDurationMs),
        label = "scrollbar_alpha"
    )
    val displayThumbColor = if (isHighlighted || isDragging) MaterialTheme.colorScheme.primary else thumbColor

    // Keyed on listState and alwaysShow, the collector restarts when either changes; with
    // alwaysShow no collector runs and alpha stays 1.
    LaunchedEffect(listState, alwaysShow) {
        if (alwaysShow) return@LaunchedEffect
        // Pairing index with pixel offset makes scrolling within one item emit too, not only index
        // changes.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collectLatest {
                if (!isDragging) {
                    isVisible = true
                    delay(hideDelayMs)
                    // The second check keeps the bar shown if a drag began during the wait.
                    if (!isDragging) isVisible = false
                }
            }
    }

    // 计算拖动逻辑变量
    val progressFraction = if (totalItems > 0) {
        // With 100 items and 20 visible, maxScrollIndex is 80, so first index 40 gives 0.5 and the
        // thumb sits mid-track.
        val maxScrollIndex = max(1, totalItems - listState.layoutInfo.visibleItemsInfo.size)
        // 防止除以0
        if (maxScrollIndex > 0) {
            (listState.firstVisibleItemIndex.toFloat() / maxScrollIndex).coerceIn(0f, 1f)
        } else 0f
    } else 0f

    // Fraction 0..1 becomes bias -1..1: 0 puts the thumb's top at the track top, 0.5 centers it, 1
    // puts its bottom at the track bottom.
    val positionBias = (progressFraction * 2 - 1).coerceIn(-1f, 1f)

    // The handler is rebuilt when any key changes, and the pointerInput key on it then restarts
    // gesture detection with the new values.
    val thumbDragHandler = remember(totalItems, scope, onScrollToIndex, alwaysShow, hideDelayMs, listState) {
        PointerInputEventHandler {
            // Drag moves relative to the current first index. On a 1000 px track with 500 items, a
            // 10 px move is 0.01, which is 5 items. Index steps are truncated toward zero and the
            // part of an item left over is kept for the next event, so a slow drag still moves.
            var dragRemainder = 0f
            // With alwaysShow, drag callbacks only toggle the highlight and leave isDragging
            // false, so no show or hide logic runs.
            detectDragGestures(
                onDragStart = {
                    dragRemainder = 0f
                    isHighlighted = true
                    if (alwaysShow) return@detectDragGestures
                    isDragging = true
                },
                onDragEnd = {
                    isHighlighted = false
                    if (alwaysShow) return@detectDragGestures
                    isDragging = false
                    scope.launch {
                        // Unlike cancel, a normal drag end waits hideDelayMs before hiding; the
                        // check skips hiding if another drag started meanwhile.
                        delay(hideDelayMs)
                        if (!isDragging) isVisible = false
                    }
                },
                onDragCancel = {
                    isHighlighted = false
                    if (alwaysShow) return@detectDragGestures
                    isDragging = false
                    isVisible = false
                },
                onDrag = { change, dragAmount ->
                    change.consume()
                    if (totalItems <= 0) return@detectDragGestures

                    // 获取组件高度
                    val height = size.height
                    if (height <= 0) return@detectDragGestures

                    // 计算新比例
                    // dragAmount 是像素偏移，转换为 fraction
                    val deltaFraction = dragAmount.y / height

                    // 基于当前首个可见 Index 计算新的 Index
                    val currentIndex = listState.firstVisibleItemIndex
                    val itemDelta = deltaFraction * totalItems + dragRemainder
                    val indexDelta = itemDelta.toInt()
                    dragRemainder = itemDelta - indexDelta

                    val newIndex = (currentIndex + indexDelta).coerceIn(0, totalItems - 1)

                    onScrollToIndex(newIndex)
                }
            )
        }
    }

    // 点击定位逻辑
    val trackClickHandler = remember(totalItems, scope, onScrollToIndex, alwaysShow, hideDelayMs, listState) {
        // A tap maps its absolute position, not a relative move: on a 1000 px track with 500
        // items, a tap at 250 px gives 0.25 and index 125, and a tap at 1000 px gives 500, clamped
        // to 499.
        PointerInputEventHandler {
            detectTapGestures(
                onTap = { offset ->
                    if (totalItems <= 0) return@detectTapGestures

                    val height = size.height
                    if (height <= 0) return@detectTapGestures

                    val tapFraction = (offset.y / height).coerceIn(0f, 1f)
                    val targetIndex = (tapFraction * totalItems).toInt().coerceIn(0, totalItems - 1)

                    scope.launch {
                        // The callback runs inside the launched coroutine, then the thumb stays
                        // highlighted and the bar visible for hideDelayMs.
                        onScrollToIndex(targetIndex)
                        isHighlighted = true
                        if (!alwaysShow) isVisible = true
                        delay(hideDelayMs)
                        isHighlighted = false
                        // Hiding is skipped while a drag is in progress so a tap timer cannot fade
                        // out a bar being dragged.
                        if (!alwaysShow && !isDragging) isVisible = false
                    }
                }
            )
        }
    }

    // Both detectors sit on the whole track, so a drag starting anywhere moves the list, not only
    // one starting on the thumb.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(trackWidth)
            .alpha(alpha)
            .pointerInput(totalItems, thumbDragHandler)
            .pointerInput(totalItems, trackClickHandler),
        contentAlignment = Alignment.TopStart
    ) {
        // horizontalBias 1f pins the thumb to the track's end edge; the thumb has no input of its
        // own and only shows position.
        Box(
            modifier = Modifier
                .align(BiasAlignment(horizontalBias = 1f, verticalBias = positionBias))
                .size(width = thumbWidth, height = thumbHeight)
                .background(displayThumbColor)
        )
    }
}

/**
 * 地址空间滚动条
 * 基于当前可见项的地址范围和当前所在地址进行拖动 + 视图回中
 */
@Composable
fun AutoHideAddressScrollbar(
    listState: LazyListState,
    totalItems: Int,
    viewStartAddress: Long,
    viewEndAddress: Long,
    currentAddress: Long,
    modifier: Modifier = Modifier,
    thumbColor: Color = colorResource(R.color.thumb_color),
    trackWidth: Dp = 16.dp,
    thumbWidth: Dp = 8.dp,
    thumbHeight: Dp = 40.dp,
    hideDelayMs: Long = 3000L,
    animationDurationMs: Int = 300,
    alwaysShow: Boolean = false,
    onScrollToAddress: (Long) -> Unit = {},
    onDragComplete: (Long) -> Unit = {}
) {
    // With viewStartAddress 4096 and viewEndAddress 8192 the range is 4096; an empty or inverted
    // window draws nothing.
    val addressRange = viewEndAddress - viewStartAddress
    if (totalItems <= 0 || addressRange <= 0) return

    val scope = rememberCoroutineScope()
    var isVisible by remember { mutableStateOf(alwaysShow) }
    // Here isDragging is set even with alwaysShow, so a drag always turns the thumb to the primary
    // color.
    var isDragging by remember { mutableStateOf(false) }
    var isHighlighted by remember { mutableStateOf(false) }

    // 拖动中对应的虚拟地址
    var dragAddress by remember { mutableStateOf(0L) }
    // 拖动时的滑块位置（0-1），为 null 时使用 currentAddress 计算
    var dragFraction by remember { mutableStateOf<Float?>(null) }

    // Same fade logic as the index scrollbar: visible, dragging or alwaysShow gives full opacity.
    val alpha by animateFloatAsState(
        targetValue = when {
            alwaysShow -> 1f
            isVisible || isDragging -> 1f
            else -> 0f
        },
        animationSpec = tween(durationMillis = animationDurationMs),
        label = "scrollbar_alpha"
    )
    val displayThumbColor = if (isHighlighted || isDragging) MaterialTheme.colorScheme.primary else thumbColor

    // Scroll position, not address changes, triggers showing, so a currentAddress change alone
    // does not reveal a hidden bar.
    LaunchedEffect(listState, alwaysShow) {
        if (alwaysShow) return@LaunchedEffect
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collectLatest {
                if (!isDragging) {
                    isVisible = true
                    delay(hideDelayMs)
                    if (!isDragging) isVisible = false
                }
            }
    }

    // During a drag dragFraction wins, so the thumb follows the finger without waiting for
    // currentAddress to update. Otherwise start 4096, range 4096 and current 6144 give 0.5;
    // addresses below the start pin to 0 and past the end clamp to 1.
    val progressFraction = dragFraction
        ?: if (currentAddress >= viewStartAddress) {
            ((currentAddress - viewStartAddress).toFloat() / addressRange).coerceIn(0f, 1f)
        } else 0f

    val positionBias = (progressFraction * 2 - 1).coerceIn(-1f, 1f)

    // totalItems and listState are not keys because the handlers read only the address window and
    // callbacks.
    val thumbDragHandler = remember(
        addressRange, scope, viewStartAddress, alwaysShow, hideDelayMs, onScrollToAddress, onDragComplete
    ) {
        PointerInputEventHandler {
            // The first onDrag starts from the finger's position on the track, so the thumb jumps
            // there; later events add each move's fraction. With range 4096, fraction 0.25 sends
            // viewStartAddress plus 1024. On end, the last address goes to onDragComplete and
            // dragFraction is cleared so currentAddress drives the thumb again.
            detectDragGestures(
                onDragStart = {
                    isHighlighted = true
                    isDragging = true
                },
                onDragEnd = {
                    isHighlighted = false
                    isDragging = false
                    dragFraction = null
                    onDragComplete(dragAddress)
                    if (alwaysShow) return@detectDragGestures
                    scope.launch {
                        // The delayed hide is skipped if a new drag started during the wait.
                        delay(hideDelayMs)
                        if (!isDragging) isVisible = false
                    }
                },
                onDragCancel = {
                    isHighlighted = false
                    isDragging = false
                    dragFraction = null
                    if (alwaysShow) return@detectDragGestures
                    isVisible = false
                },
                onDrag = { change, dragAmount ->
                    change.consume()
                    if (addressRange <= 0) return@detectDragGestures

                    val height = size.height
                    if (height <= 0) return@detectDragGestures

                    val deltaFraction = dragAmount.y / height
                    // 首次拖动时以手指位置为起点
                    val currentFraction = dragFraction ?: (change.position.y / height).coerceIn(0f, 1f)
                    val newFraction = (currentFraction + deltaFraction).coerceIn(0f, 1f)
                    dragFraction = newFraction

                    val newAddr = viewStartAddress + (newFraction * addressRange).toLong()
                    dragAddress = newAddr
                    onScrollToAddress(newAddr)
                }
            )
        }
    }

    // 点击定位逻辑
    val trackClickHandler = remember(
        addressRange, scope, viewStartAddress, alwaysShow, hideDelayMs, onScrollToAddress, onDragComplete
    ) {
        // A tap sends viewStartAddress plus the tap fraction of the range, truncated: a tap at 1/4
        // of the track on a 4096-byte window targets start plus 1024.
        PointerInputEventHandler {
            detectTapGestures(
                onTap = { offset ->
                    if (addressRange <= 0) return@detectTapGestures

                    val height = size.height
                    if (height <= 0) return@detectTapGestures

                    val tapFraction = (offset.y / height).coerceIn(0f, 1f)
                    val targetAddr = viewStartAddress + (tapFraction * addressRange).toLong()

                    scope.launch {
                        // Both callbacks fire, so a tap counts as a finished navigation just like
                        // a drag end.
                        onScrollToAddress(targetAddr)
                        onDragComplete(targetAddr)
                        isHighlighted = true
                        if (!alwaysShow) isVisible = true
                        delay(hideDelayMs)
                        isHighlighted = false
                        // The bar stays visible if a drag began during the tap's delay.
                        if (!alwaysShow && !isDragging) isVisible = false
                    }
                }
            )
        }
    }

    // The detectors are keyed on addressRange, so they restart when the window size changes.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(trackWidth)
            .alpha(alpha)
            .pointerInput(addressRange, thumbDragHandler)
            .pointerInput(addressRange, trackClickHandler),
        contentAlignment = Alignment.TopStart
    ) {
        // The thumb sits at the track's end edge; with a null dragFraction its position follows
        // currentAddress.
        Box(
            modifier = Modifier
                .align(BiasAlignment(horizontalBias = 1f, verticalBias = positionBias))
                .size(width = thumbWidth, height = thumbHeight)
                .background(displayThumbColor)
        )
    }
}
