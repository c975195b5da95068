/*
 * Turns the sections table into a Flow of PagingData for the given query, using
 * SectionsPagingSourceFactory for each new source.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import top.melvodor.r2droid.core.data.db.SectionEntity

fun ProjectViewModel.sectionsPagingFlow(query: String): Flow<PagingData<SectionEntity>> {
        // Loads 200 rows first, then pages of 100, fetching again when within 30 items of the
        // loaded edge.
        return Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 30,
                enablePlaceholders = true,
                initialLoadSize = 200
            ),
            pagingSourceFactory = SectionsPagingSourceFactory(query, this)
        ).flow
}
