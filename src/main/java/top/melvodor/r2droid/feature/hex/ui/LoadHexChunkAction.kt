/*
 * Forwards a chunk-load request for the given address to the view model as a LoadHexChunk event.
 */
package top.melvodor.r2droid.feature.hex.ui

import top.melvodor.r2droid.feature.hex.HexEvent
import top.melvodor.r2droid.feature.hex.HexViewModel

/** 请求加载 Hex 视图中指定地址附近的数据块 */
internal suspend fun loadHexChunk(viewModel: HexViewModel, addr: Long) {
    viewModel.onEvent(HexEvent.LoadHexChunk(addr))
}
