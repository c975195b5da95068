/*
 * Each call creates a new string paging source from the view model's stringDao, which the Pager
 * needs after every invalidation.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.PagingSource
import kotlin.text.isBlank

import top.melvodor.r2droid.core.data.db.StringEntity

class StringsPagingSourceFactory(
    private val query: String,
    private val vm: ProjectViewModel
) : () -> PagingSource<Int, StringEntity> {
    /**
     * A blank query, whether empty or only whitespace, lists every string; any other query goes to
     * searchStrings.
     */
    override fun invoke(): PagingSource<Int, StringEntity> = if (query.isBlank()) {
        vm.stringDao.getPagingSource()
    } else {
        vm.stringDao.searchStrings(query)
    }
}
