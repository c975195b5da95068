/*
 * Holds fixed composable lambdas (icons, button labels, dialog text and a tab indicator) as fields
 * of one object. Callers can then pass the same lambda instance on every recomposition instead of
 * building a new one each time. Each lambda reads only string resources and the theme, keeps no
 * state, and can be used in any order. Text comes from string resources, except the OK label and
 * the command field's placeholder and label. @JvmField exposes each lambda as a plain static field
 * with no getter.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuOpen
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.FormatPaint
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.R

/** Shared, stateless composable lambdas used by the project scaffold. */
object ComposableSingletonsProjectScaffold {

    /**
     * Has no size modifier, so it takes Icon's default size, unlike the 20.dp multiselect icons
     * below.
     */
    @JvmField
    val drawerOpenIcon: @Composable () -> Unit = { Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.session_drawer_open)) }

    @JvmField
    val buildIcon: @Composable () -> Unit = { Icon(Icons.Filled.Build, contentDescription = stringResource(R.string.decompiler_switch)) }

    @JvmField
    val resetZoomText: @Composable () -> Unit = { Text(stringResource(R.string.decompiler_reset_zoom)) }

    @JvmField
    val exportExternalText: @Composable () -> Unit = { Text(stringResource(R.string.decompiler_export_external)) }

    /**
     * The 20.dp size matches the fill, select-all and cancel icons, so the multiselect actions
     * line up.
     */
    @JvmField
    val copyIcon: @Composable () -> Unit = { Icon(Icons.Filled.ContentCopy, contentDescription = stringResource(R.string.multiselect_copy), modifier = Modifier.size(20.dp)) }

    @JvmField
    val copyInstructionsText: @Composable () -> Unit = { Text(stringResource(R.string.multiselect_copy_instructions)) }

    @JvmField
    val copyFullText: @Composable () -> Unit = { Text(stringResource(R.string.multiselect_copy_full)) }

    @JvmField
    val fillIcon: @Composable () -> Unit = { Icon(Icons.Filled.FormatPaint, contentDescription = stringResource(R.string.multiselect_fill), modifier = Modifier.size(20.dp)) }

    /**
     * The RowScope receiver lets this be passed straight into a button's content slot. "OK" is a
     * literal, so it is not localized.
     */
    @JvmField
    val okButtonText: @Composable RowScope.() -> Unit = { Text("OK") }

    /**
     * Reuses the cancel string from the home delete dialog rather than a resource of its own.
     */
    @JvmField
    val cancelButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_delete_cancel)) }

    @JvmField
    val fillTitleText: @Composable () -> Unit = { Text(stringResource(R.string.multiselect_fill_title)) }

    @JvmField
    val fillHintText: @Composable () -> Unit = { Text(stringResource(R.string.multiselect_fill_hint)) }

    @JvmField
    val retryButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_retry)) }

    /**
     * The index must be a valid position in tabPositions, or the lookup throws. For example, with
     * three tabs and index 1, the indicator is offset under the second tab.
     */
    @JvmField
    val tabIndicator: @Composable (List<TabPosition>, Int) -> Unit = { tabPositions, index ->
        TabRowDefaults.SecondaryIndicator(
            modifier = Modifier.tabIndicatorOffset(tabPositions[index]),
            color = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The placeholder and label below are literals, so they stay the same in every locale.
     */
    @JvmField
    val commandPlaceholderText: @Composable () -> Unit = { Text("e.g. iI") }

    @JvmField
    val commandLabelText: @Composable () -> Unit = { Text("Command") }

    @JvmField
    val selectAllIcon: @Composable () -> Unit = { Icon(Icons.Filled.SelectAll, contentDescription = stringResource(R.string.multiselect_extend), modifier = Modifier.size(20.dp)) }

    /**
     * Uses the same Cancel glyph as stopIcon, but with a different description and a 20.dp size.
     */
    @JvmField
    val cancelIcon: @Composable () -> Unit = { Icon(Icons.Filled.Cancel, contentDescription = stringResource(R.string.multiselect_close), modifier = Modifier.size(20.dp)) }

    @JvmField
    val explainIcon: @Composable () -> Unit = { Icon(Icons.Filled.AutoFixHigh, contentDescription = stringResource(R.string.disasm_ai_explain)) }

    @JvmField
    val menuOpenIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.MenuOpen, contentDescription = stringResource(R.string.menu_jump)) }

    @JvmField
    val settingsIcon: @Composable () -> Unit = { Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.proj_strings_options)) }

    /**
     * Shares the Cancel glyph with cancelIcon but is drawn smaller, at 18.dp, and is labelled with
     * the interrupt-stop string.
     */
    @JvmField
    val stopIcon: @Composable () -> Unit = { Icon(Icons.Filled.Cancel, contentDescription = stringResource(R.string.proj_interrupt_stop), modifier = Modifier.size(18.dp)) }
}
