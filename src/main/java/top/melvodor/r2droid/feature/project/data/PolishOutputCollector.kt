/*
 * Appends each string a flow emits, in arrival order, to a caller-supplied StringBuilder.
 */
package top.melvodor.r2droid.feature.project.data

import kotlinx.coroutines.flow.FlowCollector

internal class PolishOutputCollector<T>(
  private val output: StringBuilder,
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    output.append(value)
  }
}
