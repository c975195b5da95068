/*
 * Writes tool into the shared selectedUtility state when invoked, making it the selected utility.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.MutableState

class SelectUtilityAction(
    private val tool: UtilityTool,
    private val selectedUtility: MutableState<UtilityTool?>
) : () -> Unit {
    override fun invoke() {
        selectedUtility.value = tool
    }
}
