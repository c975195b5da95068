/*
 * Reduces plugin source text to its declared names, dropping preprocessor directives and define,
 * functions and dependencies assignment lines, then renders each distinct name as an empty block.
 */
package top.melvodor.r2droid.feature.plugin

/** Turns the source's declared names into empty blocks, one per line. */
class ContextFunctionHandler(private val context: PluginRuntime.RunContext) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = execute(context, arg as String)
    private fun execute(ctx: PluginRuntime.RunContext, source: String): Any? {
        var spec = source
        spec = spec.replace(Regex("(?m)^\\s*#endif\\b.*$"), "")
        spec = spec.replace(Regex("(?m)^\\s*#else\\b.*$"), "")
        spec = spec.replace(Regex("(?m)^\\s*#(?:if|ifn?def|elif)\\b.*$"), "")
        // Catches the remaining directives, such as #include; removed lines stay as blank lines
        // and yield no name.
        spec = spec.replace(Regex("(?m)^#\\s*\\w+.*$"), "")
        spec = spec.replace(Regex("(?m)^[ \\t]*define\\s*=.*$"), "")
        spec = spec.replace(Regex("(?m)^[ \\t]*functions\\s*=.*$"), "")
        spec = spec.replace(Regex("(?m)^[ \\t]*dependencies\\s*=.*$"), "")
        val nameRe = Regex("^\\s*([A-Za-z_][A-Za-z0-9_.\$]*(?:\\(\\))?)")
        // Example: "foo()\nbar.x = 1\nfoo()" gives "foo() {\n}\nbar.x {\n}".
        val names = spec.lines().mapNotNull { nameRe.find(it)?.groupValues?.get(1) }.distinct()
        if (names.isEmpty()) return null
        return names.joinToString("\n") { "$it {\n}" }
    }
}
