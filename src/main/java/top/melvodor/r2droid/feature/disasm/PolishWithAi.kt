/*
 * Streams an AI polish chunk into the view model's typewriter append.
 */
package top.melvodor.r2droid.feature.disasm

/**
 * The chunk is passed through unchanged.
 */
internal suspend fun DisasmViewModel.polishWithAi(chunk: String) {
    appendAiPolishWithTypewriter(chunk)
}
