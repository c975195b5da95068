/*
 * Supplies relocation PagingSources to a Pager. A blank or whitespace-only query lists everything
 * from relocationDao, and otherwise its search results for the query.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.PagingSource
import top.melvodor.r2droid.core.data.db.RelocationEntity

class RelocationsPagingSourceFactory(
    private val query: String,
    private val viewModel: ProjectViewModel
) : () -> PagingSource<Int, RelocationEntity> {
    override fun invoke(): PagingSource<Int, RelocationEntity> {
        return if (query.isBlank()) {
            viewModel.relocationDao.getPagingSource()
        } else {
            viewModel.relocationDao.search(query)
        }
    }
}
