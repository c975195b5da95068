package top.melvodor.r2droid.feature.disasm

/** Append a streamed AI explanation chunk using the typewriter effect. */
suspend fun DisasmViewModel.explainInstructionWithAi(
    chunk: String
) = appendInstructionExplainWithTypewriter(
    chunk
)
