/*
 * Pipes paged relocation results for a query into the caller's flow, using the same page sizes as
 * the functions list.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.Pager
import androidx.paging.PagingConfig
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<Any?>.emitRelocations(query: String, vm: ProjectViewModel) {
    val pager = Pager(
        config = PagingConfig(pageSize = 100, prefetchDistance = 30, enablePlaceholders = true, initialLoadSize = 200),
        pagingSourceFactory = RelocationsPagingSourceFactory(query, vm)
    )
    // emitAll keeps collecting pager.flow, so this call suspends for as long as the downstream
    // collector stays active.
    emitAll(pager.flow)
}
