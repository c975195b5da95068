package top.melvodor.r2droid.feature.disasm

/**
 * The comment is passed through unchanged.
 */
internal suspend fun DisasmViewModel.polishAiCoroutine(comment: String) {
    appendAiPolishWithTypewriter(comment)
}
