/*
 * Fixed set of three prompt kinds, each with its ordinal in declaration order.
 */
package top.melvodor.r2droid.feature.ai.ui

enum class PromptType { Agent, InstrExplain, DisasmPolish }
