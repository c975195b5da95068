package top.melvodor.r2droid.feature.project

/** The graphs the graph tab can draw, each with the r2 command that gives its JSON. */
enum class GraphType(val command: String) {
    FUNCTION("agfj"),
    CALL("agcj"),
    XREF("agxj")
}
