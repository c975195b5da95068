/*
 * Picks the PagingSource for imports from importDao. A blank query, including whitespace only,
 * takes the full list, and anything else takes search(query).
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.PagingSource
import top.melvodor.r2droid.core.data.db.ImportEntity

class ImportsPagingSourceFactory(
    private val query: String,
    private val viewModel: ProjectViewModel
) : () -> PagingSource<Int, ImportEntity> {
    override fun invoke(): PagingSource<Int, ImportEntity> {
        return if (query.isBlank()) {
            viewModel.importDao.getPagingSource()
        } else {
            viewModel.importDao.search(query)
        }
    }
}
