package top.melvodor.r2droid.feature.project

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState

/** Passes every load to [delegate] and logs it under [tag]. */
class LoggingPagingSource<K : Any, V : Any>(
    private val delegate: PagingSource<K, V>,
    private val tag: String
) : PagingSource<K, V>() {
    init {
        delegate.registerInvalidatedCallback { invalidate() }
        registerInvalidatedCallback { delegate.invalidate() }
    }

    override val jumpingSupported get() = delegate.jumpingSupported

    override fun getRefreshKey(state: PagingState<K, V>) = delegate.getRefreshKey(state)

    override suspend fun load(params: LoadParams<K>): LoadResult<K, V> {
        Log.d(tag, "${params.javaClass.simpleName} key=${params.key} size=${params.loadSize}")
        return delegate.load(params)
    }
}
