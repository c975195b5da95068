/*
 * Feeds paged function results for a query into the caller's flow through a Paging 3 Pager that
 * rebuilds its source from the factory.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.Pager
import androidx.paging.PagingConfig
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<Any?>.emitFunctions(query: String, vm: ProjectViewModel) {
    val pager = Pager(
        config = PagingConfig(pageSize = 100, prefetchDistance = 30, enablePlaceholders = true, initialLoadSize = 200),
        pagingSourceFactory = FunctionsPagingSourceFactory(query, vm)
    )
    emitAll(pager.flow)
}
