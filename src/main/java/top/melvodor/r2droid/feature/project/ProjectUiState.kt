/*
 * The states of the project screen: Analyzing while a session opens or is analysed, Success with
 * everything the tabs show, and Error with a message shown in place of the project.
 */
package top.melvodor.r2droid.feature.project

import top.melvodor.r2droid.core.data.db.FunctionEntity
import top.melvodor.r2droid.core.data.db.ImportEntity
import top.melvodor.r2droid.core.data.db.RelocationEntity
import top.melvodor.r2droid.core.data.db.StringEntity
import top.melvodor.r2droid.core.data.db.SymbolEntity
import top.melvodor.r2droid.core.data.model.BinInfo
import top.melvodor.r2droid.core.data.model.DecompilationData
import top.melvodor.r2droid.core.data.model.GraphData
import top.melvodor.r2droid.core.data.model.Section

sealed class ProjectUiState {
    /** A session is being opened or analysed. */
    object Analyzing : ProjectUiState()

    /**
     * Every list and detail field starts null and is filled by the view model's loaders through
     * copy. Building a new Success, as each project load does, drops them all, so every tab loads
     * again.
     */
    data class Success(
        val sections: List<Section>? = null,
        val cursorAddress: Long = 0L,
        val navigateBackAddress: Long? = null,
        val graphType: GraphType = GraphType.FUNCTION,
        val binInfo: BinInfo? = null,
        // The list tabs' rows as last synced; null until the first sync.
        val symbols: List<SymbolEntity>? = null,
        val imports: List<ImportEntity>? = null,
        val relocations: List<RelocationEntity>? = null,
        val strings: List<StringEntity>? = null,
        val functions: List<FunctionEntity>? = null,
        val decompilation: DecompilationData? = null,
        val graphData: GraphData? = null,
        val graphLoading: Boolean = false
    ) : ProjectUiState()

    data class Error(val message: String) : ProjectUiState()
}
