package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.util.R2PipeManager

/**
 * Executes a custom r2 command and notifies the UI.
 */
suspend fun ProjectViewModel.runCommandAndNotify(cmd: String, callback: (String) -> Unit) {
        val result = R2PipeManager.execute(cmd)
        // A failed command reaches the callback as an empty string, indistinguishable from empty
        // output.
        callback(result.getOrDefault(""))
        if (cmd.startsWith("w") || cmd.startsWith("p")) {
            // Signal that global data may need refreshing
            _globalDataInvalidated.value = System.currentTimeMillis()
        }
}
