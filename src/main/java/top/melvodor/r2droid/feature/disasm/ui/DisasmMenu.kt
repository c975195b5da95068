/*
 * Builds the dropdown context menu for one disassembly line, with a main level and copy, modify
 * and function submenus chosen by the local menuLevel state. The menu performs no actions itself:
 * each item either switches level or passes a value to a callback. Copy items pass formatted text,
 * modify items pass a mode keyword, and the jump item passes the target address. Closing the menu
 * is left to the caller through onDismiss and expanded.
 */
package top.melvodor.r2droid.feature.disasm.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.DisasmInstruction

@Composable
fun DisasmContextMenu(
    expanded: Boolean,
    address: Long,
    instr: DisasmInstruction?,
    onDismiss: () -> Unit,
    onCopy: (String) -> Unit,
    onModify: (String) -> Unit,
    onXrefs: () -> Unit,
    onCustomCommand: () -> Unit,
    onAnalyzeFunction: () -> Unit = {},
    onFunctionInfo: () -> Unit = {},
    onFunctionXrefs: () -> Unit = {},
    onFunctionVariables: () -> Unit = {},
    onInstructionDetail: () -> Unit = {},
    onJumpToTarget: ((Long) -> Unit)? = null,
    offset: DpOffset = DpOffset.Zero
) {
    // The remember call sits inside this branch, so menuLevel leaves composition whenever the menu
    // closes, and each reopening starts again at "main".
    if (expanded) {
        var menuLevel by remember { mutableStateOf("main") } // "main", "copy", "modify", "function"

        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            offset = offset
        ) {
            when (menuLevel) {
                "main" -> {
                    DropdownMenuItem({ Text(stringResource(R.string.menu_copy)) }, onClick = { menuLevel = "copy" }, trailingIcon = { Icon(Icons.Default.ContentCopy, null) })
                    DropdownMenuItem({ Text(stringResource(R.string.menu_modify)) }, onClick = { menuLevel = "modify" }, trailingIcon = { Icon(Icons.Default.Edit, null) })
                    DropdownMenuItem({ Text(stringResource(R.string.menu_function)) }, onClick = { menuLevel = "function" }, trailingIcon = { Icon(Icons.Default.AccountTree, null) })
                    // The jump item appears only when the instruction has a jump target and a
                    // handler was given. onJumpToTarget defaults to null, so callers must opt in.
                    val jumpTarget = instr?.jump
                    if (jumpTarget != null && onJumpToTarget != null) {
                        // The label is unpadded uppercase hex, so a target of 4198571 shows as
                        // "0x4010AB".
                        val target = "0x${jumpTarget.toString(16).uppercase()}"
                        DropdownMenuItem(
                            { Text(stringResource(R.string.menu_jump_to, target)) },
                            onClick = { onJumpToTarget(jumpTarget) }
                        )
                    }
                    HorizontalDivider()
                    // Action items hand their callback over unchanged and never call onDismiss or
                    // reset menuLevel, so the caller decides whether the menu closes afterwards.
                    DropdownMenuItem({ Text(stringResource(R.string.menu_xrefs)) }, onClick = onXrefs)
                    DropdownMenuItem({ Text(stringResource(R.string.menu_instr_detail)) }, onClick = onInstructionDetail)
                    DropdownMenuItem({ Text(stringResource(R.string.menu_execute)) }, onClick = onCustomCommand)
                }
                "function" -> {
                    DropdownMenuItem({ Text(stringResource(R.string.back)) }, onClick = { menuLevel = "main" }, leadingIcon = { Icon(Icons.Default.ArrowBack, null) })
                    HorizontalDivider()
                    DropdownMenuItem({ Text(stringResource(R.string.menu_func_analyze)) }, onClick = onAnalyzeFunction)
                    DropdownMenuItem({ Text(stringResource(R.string.menu_func_info)) }, onClick = onFunctionInfo)
                    DropdownMenuItem({ Text(stringResource(R.string.menu_func_xrefs)) }, onClick = onFunctionXrefs)
                    DropdownMenuItem({ Text(stringResource(R.string.menu_func_vars)) }, onClick = onFunctionVariables)
                }
                "copy" -> {
                    DropdownMenuItem({ Text(stringResource(R.string.back)) }, onClick = { menuLevel = "main" }, leadingIcon = { Icon(Icons.Default.ArrowBack, null) })
                    HorizontalDivider()
                    // The address is lowercase hex zero-padded to at least eight digits, so
                    // 0x401000 copies as "0x00401000", and longer addresses are not cut.
                    DropdownMenuItem({ Text(stringResource(R.string.menu_copy_addr)) }, onClick = { onCopy(String.format("0x%08x", address)) })
                    // Without a decoded instruction, only the address can be copied.
                    if (instr != null) {
                        val addrStr = String.format("0x%08x", address)
                        // For the combined line, a byte string longer than 12 characters is cut to
                        // 12 and given "..", making 14 characters. That matches padEnd(14) below,
                        // so the disassembly column stays aligned. The "copy bytes" item still
                        // copies the full string.
                        val bytesStr = if (instr.bytes.length > 12) instr.bytes.take(12) + ".." else instr.bytes
                        DropdownMenuItem({ Text(stringResource(R.string.copy_disasm)) }, onClick = { onCopy(instr.disasm) })
                        DropdownMenuItem({ Text(stringResource(R.string.copy_bytes)) }, onClick = { onCopy(instr.bytes) })
                        // The line is address, two spaces, bytes padded to 14 characters, two
                        // spaces, then the disassembly. Short byte strings such as "4889e5" are
                        // padded out with spaces to keep the column width.
                        DropdownMenuItem({ Text(stringResource(R.string.copy_addr_size_data)) }, onClick = { onCopy("$addrStr  ${bytesStr.padEnd(14)}  ${instr.disasm}") })
                    }
                }
                "modify" -> {
                    DropdownMenuItem({ Text(stringResource(R.string.action_back)) }, onClick = { menuLevel = "main" }, leadingIcon = { Icon(Icons.Default.ArrowBack, null) })
                    HorizontalDivider()
                    // Each entry only reports the chosen editing mode; the caller collects the
                    // input and performs the write.
                    DropdownMenuItem({ Text(stringResource(R.string.modify_write_hex)) }, onClick = { onModify("hex") })
                    DropdownMenuItem({ Text(stringResource(R.string.modify_write_string)) }, onClick = { onModify("string") })
                    DropdownMenuItem({ Text(stringResource(R.string.modify_assemble)) }, onClick = { onModify("asm") })
                    DropdownMenuItem({ Text(stringResource(R.string.modify_edit_comment)) }, onClick = { onModify("comment") })
                }
            }
        }
    }
}
