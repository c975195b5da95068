/*
 * Appends each streamed text chunk to a caller-owned builder, then passes it to a suspend
 * callback.
 */
package top.melvodor.r2droid.feature.disasm

import kotlinx.coroutines.flow.FlowCollector

internal class RequestAiTextCollector(
    private val output: StringBuilder,
    private val onDelta: suspend (String) -> Unit,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Appending first means the builder already holds this chunk when onDelta runs.
        output.append(value)
        onDelta(value)
    }
}
