/*
 * Maps each kind of search to an r2 JSON command and runs it through the data source. The reply is
 * parsed into a list of hits.
 */
package top.melvodor.r2droid.feature.search.data

import javax.inject.Inject
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.SearchResult
import top.melvodor.r2droid.core.data.source.R2DataSource

/** The r2 searches, each a JSON command taking the query. */
enum class SearchType(val command: String, val label: Int) {
    STRING("/j", R.string.search_type_string),
    HEX("/xj", R.string.search_type_hex),
    ASM("/aj", R.string.search_type_asm),
    REFS("/rj", R.string.search_type_refs)
}

class SearchRepository @Inject constructor(private val r2DataSource: R2DataSource) {
    /**
     * The query follows the command after one space, so HEX with "90 90" sends "/xj 90 90". A
     * failed command, or an exception thrown while parsing inside mapCatching, comes back as a
     * failed Result.
     */
    suspend fun search(type: SearchType, query: String): Result<List<SearchResult>> =
        r2DataSource.executeJson("${type.command} $query").mapCatching { SearchResult.listFromJson(it) }
}
