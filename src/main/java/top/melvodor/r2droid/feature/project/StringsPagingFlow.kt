/*
 * Pages the strings list from StringsPagingSourceFactory, so a new query needs a new flow from
 * this function.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import top.melvodor.r2droid.core.data.db.StringEntity

/**
 * Create a Pager for the strings list that supports searching.
 */
fun ProjectViewModel.stringsPagingFlow(query: String): Flow<PagingData<StringEntity>> {
        // With placeholders enabled, the list reports its full size while only loaded pages hold
        // items. An initial load of 200 against pages of 100 fills two screens' worth at once.
        return Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 30,
                enablePlaceholders = true,
                initialLoadSize = 200
            ),
            pagingSourceFactory = StringsPagingSourceFactory(query, this)
        ).flow
}
