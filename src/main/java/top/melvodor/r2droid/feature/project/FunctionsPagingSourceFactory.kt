/*
 * Builds the PagingSource for the functions list. A blank query pages every row from functionDao,
 * while any other text uses its search.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.PagingSource
import top.melvodor.r2droid.core.data.db.FunctionEntity

class FunctionsPagingSourceFactory(
    private val query: String,
    private val viewModel: ProjectViewModel
) : () -> PagingSource<Int, FunctionEntity> {
    override fun invoke(): PagingSource<Int, FunctionEntity> {
        // Either source is wrapped in LoggingPagingSource with a fixed tag.
        val base = if (query.isBlank()) viewModel.functionDao.getPagingSource() else viewModel.functionDao.search(query)
        return LoggingPagingSource(base, "PagingLoad-Functions")
    }
}
