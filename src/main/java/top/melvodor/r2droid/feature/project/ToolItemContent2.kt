package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Item content of the utility tool grid: one tonal button per tool that selects it.
 */
class ToolItemContent2(
    private val items: List<Any?>,
    private val selectedUtility: MutableState<UtilityTool?>
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(itemScope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        var changed = changed
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        if ((changed and 0x6) == 0) {
            changed = changed or (if (composer.changed(itemScope)) 0x4 else 0x2)
        }
        if ((changed and 0x30) == 0) {
            changed = changed or (if (composer.changed(index)) 0x20 else 0x10)
        }
        if (composer.shouldExecute((changed and 0x93) != 0x92, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1117249557, changed, -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)"
                )
            }
            // Throws ClassCastException if items holds anything other than a UtilityTool.
            val tool = items[index] as UtilityTool
            composer.startReplaceGroup(64338700)
            sourceInformation(
                composer,
                "CN(tool)*192@8667L26,198@9048L774,191@8606L1216:ProjectScreen.kt#fwsxfa"
            )
            sourceInformationMarkerStart(composer, 1249002193, "CC(remember):ProjectScreen.kt#9igjgp")
            // Only the ordinal is compared, so the callback is rebuilt when a different tool lands
            // in this slot.
            val invalid = composer.changed(tool.ordinal)
            var onSelect = composer.rememberedValue()
            if (invalid || onSelect === Composer.Empty) {
                onSelect = object : () -> Unit {
                    override fun invoke() {
                        // Writing the state recomposes everything that reads selectedUtility.
                        selectedUtility.value = tool
                    }
                }
                composer.updateRememberedValue(onSelect)
            }
            sourceInformationMarkerEnd(composer)
            // Button label
            val content: @Composable RowScope.() -> Unit = { Text(tool.name) }
            // Each button fills the cell width at a fixed 74.dp height, with 18.dp corners and
            // 10.dp horizontal, 8.dp vertical content padding.
            @Suppress("UNCHECKED_CAST")
            FilledTonalButton(
                onSelect as () -> Unit,
                Modifier.fillMaxWidth().height(74.dp),
                false,
                RoundedCornerShape(18.dp),
                null,
                null,
                null,
                PaddingValues(10.dp, 8.dp),
                null,
                rememberComposableLambda(1845022085, true, content, composer, 54),
                composer,
                817889328,
                372
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
