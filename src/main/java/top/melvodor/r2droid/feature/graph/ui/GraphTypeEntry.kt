/*
 * Pairs a graph type with the string resource used as its label.
 */
package top.melvodor.r2droid.feature.graph.ui

import top.melvodor.r2droid.feature.project.GraphType

data class GraphTypeEntry(val type: GraphType, val labelRes: Int)
