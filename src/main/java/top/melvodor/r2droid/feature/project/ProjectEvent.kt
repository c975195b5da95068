package top.melvodor.r2droid.feature.project

sealed class ProjectEvent {
    object Initialize : ProjectEvent()
    object StartCustomCommandSession : ProjectEvent()
    object StartRestoreSession : ProjectEvent()
    /** From the analysis sheet: run [command] (an r2 analysis level), or skip analysis when null. */
    data class RunAnalysis(val command: String?) : ProjectEvent()
    object Interrupt : ProjectEvent()
    object Reconnect : ProjectEvent()
    data class SaveProject(val name: String) : ProjectEvent()
    data class UpdateCursor(val addr: Long) : ProjectEvent()
    data class JumpToAddress(val addr: Long) : ProjectEvent()
    data class JumpAndDecompile(val addr: Long) : ProjectEvent()
    object LoadDecompilation : ProjectEvent()
    data class LoadGraph(val graphType: GraphType) : ProjectEvent()
    data class LoadSections(val forceRefresh: Boolean = false) : ProjectEvent()
    data class LoadSymbols(val forceRefresh: Boolean = false) : ProjectEvent()
    data class LoadImports(val forceRefresh: Boolean = false) : ProjectEvent()
    data class LoadRelocations(val forceRefresh: Boolean = false) : ProjectEvent()
    data class LoadStrings(val forceRefresh: Boolean = false) : ProjectEvent()
    data class LoadFunctions(val forceRefresh: Boolean = false) : ProjectEvent()
}
