package top.melvodor.r2droid.feature.plugin

import java.io.File

// Orders files by their path relative to base, using '/' as separator.
internal class Sha256DirectoryComparator(private val base: File) : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        // Backslashes become '/', so ordering matches across platforms: a\b equals a/b.
        val ak = a.relativeTo(base).path.replace('\\', '/')
        val bk = b.relativeTo(base).path.replace('\\', '/')
        return compareValues(ak, bk)
    }
}
