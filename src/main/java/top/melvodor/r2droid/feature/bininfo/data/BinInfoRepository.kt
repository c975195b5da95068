package top.melvodor.r2droid.feature.bininfo.data

import android.util.JsonReader
import javax.inject.Inject
import top.melvodor.r2droid.core.data.db.FunctionDao
import top.melvodor.r2droid.core.data.db.ImportDao
import top.melvodor.r2droid.core.data.db.RelocationDao
import top.melvodor.r2droid.core.data.db.SectionDao
import top.melvodor.r2droid.core.data.db.StringDao
import top.melvodor.r2droid.core.data.db.SymbolDao
import top.melvodor.r2droid.core.data.source.R2DataSource

// Reads an address given as a string, either signed or as an unsigned 64-bit value.
internal fun JsonReader.nextAddr(): Long {
    val s = nextString()
    // Values above Long.MAX_VALUE keep their bits, so "18446744073709551615" becomes -1.
    return s.toLongOrNull() ?: s.toULong().toLong()
}

/** Syncs r2's lists of the binary into Room; its members come with the lists issue. */
class BinInfoRepository @Inject constructor(
    private val r2DataSource: R2DataSource,
    private val stringDao: StringDao,
    private val sectionDao: SectionDao,
    private val symbolDao: SymbolDao,
    private val importDao: ImportDao,
    private val relocationDao: RelocationDao,
    private val functionDao: FunctionDao
)
