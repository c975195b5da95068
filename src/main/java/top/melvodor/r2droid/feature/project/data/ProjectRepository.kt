package top.melvodor.r2droid.feature.project.data

import javax.inject.Inject
import top.melvodor.r2droid.core.data.model.Section
import top.melvodor.r2droid.feature.ai.data.AiRepository
import top.melvodor.r2droid.util.R2PipeManager

/** The r2 calls of the project screen. */
class ProjectRepository @Inject constructor(
    private val aiRepository: AiRepository
) {
    /** Runs an analysis level (`aa`, `aaa`, ...) on the active session. */
    suspend fun analyze(command: String): Result<String> = R2PipeManager.execute(command)

    suspend fun getSections(): Result<List<Section>> =
        R2PipeManager.executeJson("iSj").mapCatching { Section.listFromJson(it) }

    /** The current seek, which r2 puts on the entry point after opening. */
    suspend fun getSeek(): Result<Long> =
        R2PipeManager.execute("s").mapCatching { java.lang.Long.decode(it.trim()) }

    /** Start of the function holding [addr]; fails outside any function. */
    suspend fun getFunctionStart(addr: Long): Result<Long> =
        R2PipeManager.execute("afo @ $addr").mapCatching { java.lang.Long.decode(it.trim()) }
}
