package top.melvodor.r2droid.feature.ai.ui

// Default content type for list items: always null.
object NullContentType : (Any?) -> Any? {
        /**
         * The argument is ignored, so every item, null included, maps to null.
         */
        override fun invoke(item: Any?): Any? = null
    }
