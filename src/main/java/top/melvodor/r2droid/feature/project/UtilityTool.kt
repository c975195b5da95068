/*
 * Lists the utility tools, pairing each with a title string resource and a Material icon;
 * declaration order sets ordinals and the order of entries.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.ui.graphics.vector.ImageVector

import top.melvodor.r2droid.R

/**
 * titleRes holds an R.string id, so it needs resolving through a Context or stringResource before
 * it can be shown.
 */
enum class UtilityTool(val titleRes: Int, val icon: ImageVector) {
    VaPa(R.string.tool_vapa, Icons.Default.SwapHoriz),
    Bitwise(R.string.tool_bitwise, Icons.Default.Numbers),
    Assembler(R.string.tool_assembler, Icons.Default.Code),
    Crypto(R.string.tool_crypto, Icons.Default.Build),
    ArchRef(R.string.tool_archref, Icons.Default.Memory)
}
