/*
 * Gets r2's help text by running help commands once on an empty buffer and parsing the output into
 * groups. load joins the commands into one line and caches the parsed result under that line for
 * the life of the process. parse treats each "Usage:" line as the start of a group and each line
 * beginning with "| " as an entry of the latest group.
 */
package top.melvodor.r2droid.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/** r2's own help (`?`, `<cmd>?`), run on an empty buffer and parsed; kept per command line. */
object R2Help {
    private val cache = ConcurrentHashMap<String, List<R2HelpGroup>>()

    /** Runs the help [commands] in one r2 (`-q -c "a?;b?"`); each answers with a "Usage:" group. */
    suspend fun load(context: Context, commands: List<String>): List<R2HelpGroup> = withContext(Dispatchers.IO) {
        val line = commands.joinToString(";")
        // The key is the joined line, so ["a?", "b?"] and ["b?", "a?"] are cached separately, and
        // two concurrent misses can both run r2 before either stores its result.
        cache[line] ?: parse(R2Runtime.runOnce(context, listOf("-q", "-c", line, "malloc://512"))).also { cache[line] = it }
    }

    /** The commands at the top of the manual (r2's `?`). */
    suspend fun roots(context: Context): List<ManualNode> =
        load(context, listOf("?")).flatMap { it.entries }.map { ManualNode(it.command, it.args, it.description) }

    fun parse(text: String): List<R2HelpGroup> {
        val groups = ArrayList<R2HelpGroup>()
        var entries = ArrayList<R2HelpEntry>()
        for (line in text.lines()) {
            if (line.startsWith("Usage:")) {
                // Splitting on two or more spaces keeps one-space text together: "pd[?] N  show
                // code" gives "pd[?] N" and "show code".
                val usage = line.removePrefix("Usage:").trim().split(gap, 2)
                entries = ArrayList()
                groups += R2HelpGroup(usage[0], usage.getOrElse(1) { "" }, entries)
            } else if (line.startsWith("| ") && groups.isNotEmpty()) {
                val parts = line.substring(2).trim().split(gap, 2)
                // The command is the leading run of characters before any whitespace, '[', '<' or
                // '{', and the rest is its args: "pd[?] <n>" gives "pd" and "[?] <n>".
                val command = commandPart.find(parts[0])?.value ?: parts[0]
                entries += R2HelpEntry(command, parts[0].removePrefix(command).trim(), parts.getOrElse(1) { "" })
            }
        }
        return groups
    }

    private val gap = Regex("\\s{2,}")
    private val commandPart = Regex("^[^\\s\\[<{]+")
}
