package top.melvodor.r2droid.feature.r2frida.ui

import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult

/** 切换冻结状态的点击回调。持有结果与回调。 */
internal class ToggleFreezeAction(
    private val onToggleFreeze: (String, String) -> Unit,
    private val result: FridaSearchResult
) : () -> Unit {
    override fun invoke() {
        // Sends this result's address and type, as the row's freeze button does.
        onToggleFreeze(result.address, result.type)
    }
}
