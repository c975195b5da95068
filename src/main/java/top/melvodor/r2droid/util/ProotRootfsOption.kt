package top.melvodor.r2droid.util

/** A rootfs the PRoot environment can be built from; [alias] names its archive. */
data class ProotRootfsOption(val alias: String, val label: String)
