/*
 * Chooses the sections PagingSource. A query that is blank after trimming pages all of sectionDao,
 * and any other query goes to search.
 */
package top.melvodor.r2droid.feature.project

import androidx.paging.PagingSource
import top.melvodor.r2droid.core.data.db.SectionEntity

class SectionsPagingSourceFactory(
    private val query: String,
    private val viewModel: ProjectViewModel
) : () -> PagingSource<Int, SectionEntity> {
    override fun invoke(): PagingSource<Int, SectionEntity> {
        return if (query.isBlank()) {
            viewModel.sectionDao.getPagingSource()
        } else {
            viewModel.sectionDao.search(query)
        }
    }
}
