/*
 * Holds ready-made Compose content lambdas (icons, labels and button bodies) that screens pass
 * into the slots of Material 3 components instead of writing that content inline. Each value is a
 * property of a Kotlin object, so its lambda is created once, when the object is first used, and
 * the same instance is handed over on every recomposition. Lambdas with a RowScope receiver fit
 * slots that lay out their content in a row, such as button bodies; the others fit plain
 * composable slots. None of them keeps state, and text from stringResource is looked up each time
 * a lambda runs, so it follows the current locale.
 */
package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.melvodor.r2droid.R

/**
 * Stateless composable lambdas shared by the Frida custom screens.
 */
object ComposableSingletons {
    /**
     * Appends a colon to the localized text and draws it at 10 sp, so a resource text X is shown
     * as "X:".
     */
    val fsearchTypeLabel: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_type) + ":", fontSize = 10.sp) }
    val limitLabel: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_limit) + ":", fontSize = 10.sp) }
    /**
     * A null contentDescription makes accessibility services skip the icon, so any meaning has to
     * come from the content around it; 16 dp is the size shared by the small icons in this object.
     */
    val checkIcon: @Composable () -> Unit = { Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp)) }
    val memoryIcon: @Composable () -> Unit = { Icon(Icons.Filled.Memory, contentDescription = null, modifier = Modifier.size(16.dp)) }
    val refreshIcon: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, contentDescription = null) }
    val searchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, contentDescription = null) }
    val selectRegionsText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_select_regions), fontSize = 12.sp) }
    /**
     * Unlike most icons here, this one sets a fixed English contentDescription, so screen readers
     * announce it. Its tint is read from the current MaterialTheme error color each time it is
     * drawn, so it follows theme changes.
     */
    val stopIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Stop,
            contentDescription = "Stop",
            tint = MaterialTheme.colorScheme.error
        )
    }
    val startIcon: @Composable () -> Unit =  {
        Icon(
            Icons.Default.PlayArrow,
            contentDescription = "Start"
        )
    }
    val clearAllIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ClearAll,
            contentDescription = "Clear"
        )
    }
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete"
        )
    }

    /**
     * This is literal text rather than a string resource, so it reads the same in every locale.
     */
    val searchText: @Composable () -> Unit = {
        Text("Search")
    }

    val checkIconSelected: @Composable () -> Unit = { Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp)) }

    // Content lambdas with RowScope receivers
    val newSearchButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.fsearch_new_search), fontSize = 12.sp)
    }

    /**
     * The icon, spacer and text are emitted as siblings, and the RowScope receiver lets the
     * calling slot place them horizontally: a 16 dp icon, a 4 dp gap, then 12 sp text. The batch
     * write and reset bodies below follow the same layout.
     */
    val refineButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.FilterAlt, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.fsearch_refine), fontSize = 12.sp)
    }

    /**
     * These three 11 sp labels differ only in the string resource they read.
     */
    val fuzzyIncreasedText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_fuzzy_increased), fontSize = 11.sp) }
    val fuzzyDecreasedText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_fuzzy_decreased), fontSize = 11.sp) }
    val fuzzyUnchangedText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_fuzzy_unchanged), fontSize = 11.sp) }

    val rangeSearchText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_range_search), fontSize = 11.sp) }
    /**
     * The literal "fx" is drawn unchanged in every locale.
     */
    val fxText: @Composable RowScope.() -> Unit = { Text("fx", fontSize = 11.sp) }

    val batchWriteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.fsearch_batch_write), fontSize = 12.sp)
    }

    val resetButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Clear, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.fsearch_reset), fontSize = 12.sp)
    }

    /**
     * Without a receiver, these lambdas match slots typed as a plain composable with no scope.
     */
    val rangeMinText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_range_min)) }
    val rangeMaxText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_range_max)) }
    val expressionHintText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_expression_hint)) }
    /**
     * These are literal digits rather than resources, so they are drawn unchanged whatever the
     * locale.
     */
    val tenText: @Composable () -> Unit = { Text("10") }
    val fiftyThousandText: @Composable () -> Unit = { Text("50000") }

    /**
     * These two icons are 18 dp, slightly larger than the 16 dp icons above, and have no content
     * description.
     */
    val editIconSmall: @Composable () -> Unit = { Icon(Icons.Filled.Edit, contentDescription = null, modifier = Modifier.size(18.dp)) }
    val refreshIconSmall: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(18.dp)) }

    val limitCustomTitleText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_limit_custom_title)) }
    val limitCustomText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_limit_custom)) }
    val checkIconPending: @Composable () -> Unit = { Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp)) }

    val selectRegionsTitleText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_select_regions_title)) }
    /**
     * This reads the same confirm resource as confirmTextThird and confirmText; the RowScope
     * receiver matches button content slots.
     */
    val confirmTextSecond: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_confirm)) }
    val cancelTextSecond: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_cancel)) }

    val newValueHintText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_new_value_hint)) }
    val confirmTextThird: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_confirm)) }
    val cancelTextThird: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_cancel)) }

    val editSingleTitleText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_edit_single_title)) }
    val newValueHintTextSecond: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_new_value_hint)) }
    val saveText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_save)) }
    val cancelTextFourth: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_cancel)) }

    val zeroXText: @Composable () -> Unit = { Text("0x...") }
    val sizeText: @Composable () -> Unit = { Text("Size") }
    /**
     * Only an 18 dp icon with no text; the RowScope receiver lets it serve as the whole body of a
     * button.
     */
    val addButtonIcon: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp)) }
    /**
     * The tint reads onErrorContainer from the current theme each time the icon is drawn, so it
     * follows the active color scheme.
     */
    val closeIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer) }

    val valueHintText: @Composable () -> Unit = { Text(stringResource(R.string.fsearch_value_hint)) }
    val confirmText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_confirm)) }
    val cancelText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.fsearch_cancel)) }

}
