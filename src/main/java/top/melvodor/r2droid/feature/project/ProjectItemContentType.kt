package top.melvodor.r2droid.feature.project

// =============================================================================
// 辅助类型
// =============================================================================

/** contentType 映射函数——LazyListScope 的 items(contentType = ...) 期望此形态 */
internal val ProjectItemContentType: (Any?) -> Nothing? = { null }
