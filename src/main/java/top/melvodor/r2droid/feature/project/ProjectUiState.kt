package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.core.data.model.DecompilationData
import top.melvodor.r2droid.core.data.model.GraphData
import top.melvodor.r2droid.core.data.model.Section

sealed class ProjectUiState {
    /** A session is being opened or analysed. */
    object Analyzing : ProjectUiState()

    data class Success(
        val sections: List<Section>? = null,
        val cursorAddress: Long = 0L,
        val navigateBackAddress: Long? = null,
        val graphType: GraphType = GraphType.FUNCTION,
        val decompilation: DecompilationData? = null,
        val graphData: GraphData? = null,
        val graphLoading: Boolean = false
    ) : ProjectUiState()

    data class Error(val message: String) : ProjectUiState()
}
