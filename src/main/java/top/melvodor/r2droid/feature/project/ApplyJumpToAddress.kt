package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.util.R2PipeManager

/**
 * Seeks to an address and syncs decompiler if needed.
 */
suspend fun ProjectViewModel.applyJumpToAddress(addr: Long, current: ProjectUiState.Success) {
        R2PipeManager.execute("s $addr")
        val decompForNewTab = if (getCurrentDetailTab() == 2) {
            null // Reloaded below for this tab
        } else {
            current.decompilation
        }
        _uiState.value = current.copy(
            decompilation = decompForNewTab,
            navigateBackAddress = addr
        )
        if (getCurrentDetailTab() == 2) {
            // Falls back to addr itself when the function-start lookup fails.
            val funcStart = repository.getFunctionStart(addr).getOrDefault(addr)
            val decompilerId = _currentDecompiler.value
            val decomp = repository.getDecompilation(funcStart, decompilerId)
            // State is reread because it may have changed during the suspending repository calls.
            // A non-Success state is left as is.
            val s = _uiState.value
            if (s is ProjectUiState.Success) {
                _uiState.value = s.copy(
                    decompilation = decomp.getOrNull()
                )
            }
        }
}
