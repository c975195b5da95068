package top.melvodor.r2droid.feature.project.data

import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import top.melvodor.r2droid.core.data.model.DecompilationData
import top.melvodor.r2droid.core.data.model.GraphData
import top.melvodor.r2droid.core.data.model.Section
import top.melvodor.r2droid.feature.ai.data.AiRepository
import top.melvodor.r2droid.feature.ai.ui.PromptType
import top.melvodor.r2droid.feature.project.Decompiler
import top.melvodor.r2droid.feature.project.GraphType
import top.melvodor.r2droid.util.R2PipeManager

/** The r2 calls of the project screen. */
class ProjectRepository @Inject constructor(
    private val aiRepository: AiRepository
) {
    /** Runs an analysis level (`aa`, `aaa`, ...) on the active session. */
    suspend fun analyze(command: String): Result<String> = R2PipeManager.execute(command)

    /**
     * iSj is r2's section listing in JSON; a throw from Section.listFromJson becomes a failed
     * Result.
     */
    suspend fun getSections(): Result<List<Section>> =
        R2PipeManager.executeJson("iSj").mapCatching { Section.listFromJson(it) }

    /** The current seek, which r2 puts on the entry point after opening. */
    suspend fun getSeek(): Result<Long> =
        R2PipeManager.execute("s").mapCatching { java.lang.Long.decode(it.trim()) }

    /** Start of the function holding [addr]; fails outside any function. */
    suspend fun getFunctionStart(addr: Long): Result<Long> =
        R2PipeManager.execute("afo @ $addr").mapCatching { java.lang.Long.decode(it.trim()) }

    /**
     * The function at [funcStart] decompiled: `pdc` text, whose statements end in `// 0xADDR`, or the
     * decompiler's JSON; no output (no such plugin) gives empty code.
     */
    suspend fun getDecompilation(funcStart: Long, decompiler: Decompiler): Result<DecompilationData> =
        if (decompiler == Decompiler.R2_PDC) R2PipeManager.execute("pdc @ $funcStart").mapCatching { text ->
            val lines = JSONArray()
            // Captures only the trailing hex literal with its 0x prefix, so Long.decode parses it
            // as hex; for example, `x = 1; // 0x401000` gives offset 4198400.
            val address = Regex("""// (0x[0-9a-fA-F]+)\s*$""")
            // trimEnd first drops trailing blank output so no empty last entry appears; every
            // remaining line becomes one object, with or without an offset.
            text.trimEnd().lines().forEach { line ->
                val o = JSONObject().put("str", line)
                // Lines without a trailing address keep only str; a literal too large for a Long
                // makes decode throw, and mapCatching turns that into a failed Result.
                address.find(line)?.let { o.put("offset", java.lang.Long.decode(it.groupValues[1])) }
                lines.put(o)
            }
            // The array is placed under a lines key, which is the shape handed to fromPddj.
            DecompilationData.fromPddj(JSONObject().put("lines", lines))
        } else R2PipeManager.execute("${decompiler.command}j @ $funcStart").mapCatching {
            if (it.isBlank()) DecompilationData("", emptyList()) else DecompilationData.fromJson(JSONObject(it))
        }

    /** The AI's rewrite of [code] as readable C. */
    suspend fun polish(code: String): String = StringBuilder().also {
        // The collector is given the builder, and the returned text is whatever the builder holds
        // once the flow completes. An exception from the flow propagates to the caller rather than
        // becoming a Result.
        aiRepository.requestText(PromptType.DisasmPolish, code).collect(PolishOutputCollector<String>(it))
    }.toString()

    /**
     * The graph command for the chosen type runs at addr, and its whole reply goes to
     * GraphData.fromJson.
     */
    suspend fun getGraph(addr: Long, type: GraphType): Result<GraphData> =
        R2PipeManager.execute("${type.command} @ $addr").mapCatching { GraphData.fromJson(it) }
}
