/*
 * Builds a new symbol paging source from the view model's symbolDao on each call, as the Pager
 * requires after invalidation.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.PagingSource
import kotlin.text.isBlank

import top.melvodor.r2droid.core.data.db.SymbolEntity

class SymbolsPagingSourceFactory(
    private val query: String,
    private val vm: ProjectViewModel
) : () -> PagingSource<Int, SymbolEntity> {
    /**
     * An empty or whitespace-only query pages through all symbols, and anything else goes to
     * search.
     */
    override fun invoke(): PagingSource<Int, SymbolEntity> = if (query.isBlank()) {
        vm.symbolDao.getPagingSource()
    } else {
        vm.symbolDao.search(query)
    }
}
