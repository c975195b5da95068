package top.melvodor.r2droid.core.data.model

/** The overview of the opened file: `ij`'s core and bin values, `iAj`'s architectures, `iej`'s entry points. */
data class BinInfo(
    val core: Map<String, String>,
    val bin: Map<String, String>,
    val archs: List<ArchInfo>,
    val entries: List<Long>
)
