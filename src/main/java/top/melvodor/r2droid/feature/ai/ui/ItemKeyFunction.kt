/*
 * Turns a per-provider key lambda into an index-based function over items.
 */
package top.melvodor.r2droid.feature.ai.ui

import top.melvodor.r2droid.feature.ai.data.AiProvider

class ItemKeyFunction(
        private val key: (AiProvider) -> Any,
        private val items: List<AiProvider>
    ) : (Int) -> Any {
        override fun invoke(index: Int): Any = key(items[index])
    }
