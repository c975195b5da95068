/*
 * Four export targets: Markdown, HTML, JSON and Frida.
 */
package top.melvodor.r2droid.feature.project

enum class ExportFormat { MARKDOWN, HTML, JSON, FRIDA }
