/*
 * Bundles positioned graph nodes with the routed edges drawn between them.
 */
package top.melvodor.r2droid.feature.graph.ui

data class GraphLayoutResult(val nodes: List<LayoutNode>, val edges: List<RoutedEdge>)
