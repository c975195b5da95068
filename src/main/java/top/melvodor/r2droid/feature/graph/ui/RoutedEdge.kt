/*
 * Describes one edge as a polyline of layout points with its colour.
 */
package top.melvodor.r2droid.feature.graph.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

data class RoutedEdge(
    val points: List<Offset>,
    val color: Color
)
