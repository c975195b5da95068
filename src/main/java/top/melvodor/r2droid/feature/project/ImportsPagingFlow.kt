/*
 * Exposes the imports list as a Flow of PagingData that ImportsPagingSourceFactory fills for the
 * given query.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import top.melvodor.r2droid.core.data.db.ImportEntity

fun ProjectViewModel.importsPagingFlow(query: String): Flow<PagingData<ImportEntity>> {
        // Pager calls the factory for a fresh source after each invalidation. The first load takes
        // 200 rows, two pages of 100, and placeholders keep the full count.
        return Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 30,
                enablePlaceholders = true,
                initialLoadSize = 200
            ),
            pagingSourceFactory = ImportsPagingSourceFactory(query, this)
        ).flow
}
