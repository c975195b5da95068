/*
 * Holds ready-made composable lambdas that supply the icons and labels for buttons, dialog titles
 * and field labels on the project screen and its session tools. Each value is created once, when
 * the object is first accessed, so callers pass the same lambda instance on every recomposition
 * instead of building a new one. Lambdas typed with a RowScope receiver fit Row-based slots such
 * as Material button content, while the plain ones fit other slots such as a dialog title or field
 * label. Labels come either from string resources, which are resolved at composition time and so
 * follow the current locale, or from fixed literals.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.R

/**
 * Shared composable lambdas used by the project screen.
 */
object ComposableSingletonsProjectScreenKt {
    /**
     * The icon has a null content description, so accessibility services skip it and rely on the
     * text beside it. The 10 dp spacer sets the gap between the icon and the label inside the row.
     */
    val newSessionButtonContent: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Icon(androidx.compose.material.icons.Icons.Default.Add, contentDescription = null)
        Spacer(Modifier.size(10.dp))
        Text(stringResource(R.string.session_new), style = MaterialTheme.typography.titleMedium)
    }

    val exitMinimizeButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.project_exit_minimize))
    }

    val exitDiscardButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.project_exit_discard))
    }

    /**
     * The lambdas without a RowScope receiver can be passed to slots that are not laid out as a
     * row.
     */
    val saveTitleText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text(stringResource(R.string.project_save_title))
    }

    val saveNameHintText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text(stringResource(R.string.project_save_name_hint))
    }

    /**
     * The cancel lambdas all show the same resource but are separate instances, so
     * editing one does not change the others.
     */
    val cancelButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.home_delete_cancel))
    }

    /**
     * This icon is the lambda's only content, so its resource description is what accessibility
     * services read for it.
     */
    val closeIcon: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Icon(androidx.compose.material.icons.Icons.Default.Close, contentDescription = stringResource(R.string.session_close))
    }

    val vapaText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text(stringResource(R.string.tool_vapa))
    }

    /**
     * Literal labels such as VA and PA bypass string resources, so they stay the same in every
     * device language.
     */
    val vaText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text("VA")
    }

    val paText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text("PA")
    }

    /**
     * The arrow in each label shows the conversion direction, from the left operand to the right.
     */
    val paToVaButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("PA→VA")
    }

    val vaToPaButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("VA→PA")
    }

    val copyButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.menu_copy))
    }

    /**
     * All the cancel labels here read the same home_delete_cancel resource: saveCancelButtonText,
     * cancelButtonText, cancelButtonText3, toolsCancelButtonText, toolCancelButtonText,
     * cancelButtonText6 and cancelButtonText7. Changing that single string relabels every one of
     * them at once.
     */
    val saveCancelButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.home_delete_cancel))
    }

    val bitwiseText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text(stringResource(R.string.tool_bitwise))
    }

    val aText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text("A")
    }

    val bText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text("B")
    }

    /**
     * AND, OR and XOR are fixed operator names that are never translated.
     */
    val andButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("AND")
    }

    val orButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("OR")
    }

    val xorButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("XOR")
    }

    val asmToHexButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("ASM→HEX")
    }

    val hexToAsmButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("HEX→ASM")
    }

    val cancelButtonText3: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.home_delete_cancel))
    }

    val assemblerText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text(stringResource(R.string.tool_assembler))
    }

    val asmText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text("ASM")
    }

    val hexText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text("HEX")
    }

    val cryptoText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text(stringResource(R.string.tool_crypto))
    }

    val inputText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text("Input")
    }

    /**
     * The -DEC suffix distinguishes a decoding label from its encoding counterpart, as with URL
     * and URL-DEC below.
     */
    val b64ButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("B64")
    }

    val b64DecButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("B64-DEC")
    }

    val urlButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("URL")
    }

    val urlDecButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("URL-DEC")
    }

    val hashButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("HASH")
    }

    /**
     * Renders nothing, for slots that require a composable but should show no content.
     */
    val emptyContent: @androidx.compose.runtime.Composable() (() -> Unit) = {}

    val toolsCancelButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.home_delete_cancel))
    }

    val sessionToolsTitleText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text(stringResource(R.string.session_tools_title))
    }

    val toolCopyButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.menu_copy))
    }

    val toolCancelButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.home_delete_cancel))
    }

    val archrefText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text(stringResource(R.string.tool_archref))
    }

    /**
     * The register summary is one fixed literal split into seven lines by newline characters. It
     * does not come from resources, so it is never translated, and the bodySmall style keeps the
     * lines compact.
     */
    val arm64AbiText: @androidx.compose.runtime.Composable() (() -> Unit) = {
        Text("ARM64 ABI:\nX0-X7: 参数寄存器\nX8: 间接结果地址\nX9-X15: 临时寄存器\nX19-X28: 被调用者保存\nSP: 栈指针\nLR(X30): 返回地址", style = MaterialTheme.typography.bodySmall)
    }

    /**
     * okButtonText and okButtonText2 render the same literal label but are kept as separate
     * values.
     */
    val okButtonText: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("OK")
    }

    val cancelButtonText6: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.home_delete_cancel))
    }

    val okButtonText2: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text("OK")
    }

    val cancelButtonText7: @androidx.compose.runtime.Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.home_delete_cancel))
    }
}
