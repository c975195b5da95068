/*
 * Builds a paged Flow of symbols for the query, with the same paging settings as the other lists
 * here.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import top.melvodor.r2droid.core.data.db.SymbolEntity

fun ProjectViewModel.symbolsPagingFlow(query: String): Flow<PagingData<SymbolEntity>> {
        // Each invalidation makes Pager ask SymbolsPagingSourceFactory for a new source, keeping
        // the query captured here.
        return Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 30,
                enablePlaceholders = true,
                initialLoadSize = 200
            ),
            pagingSourceFactory = SymbolsPagingSourceFactory(query, this)
        ).flow
}
