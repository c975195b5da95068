/*
 * Turns a per-provider content-type lambda into an index-based function by looking each index up
 * in items.
 */
package top.melvodor.r2droid.feature.ai.ui

import top.melvodor.r2droid.feature.ai.data.AiProvider

class ItemContentTypeFunction(
        private val contentType: (AiProvider) -> Any?,
        private val items: List<AiProvider>
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
