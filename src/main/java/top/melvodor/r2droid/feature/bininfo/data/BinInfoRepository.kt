/*
 * Runs r2 commands that return JSON and turns the replies into either an overview object or rows
 * for six database tables. Each sync method hands `sync` a command, a clear action, an insert
 * action and a reader for one object. `sync` parses the whole array with `readList` before it
 * touches the table. `fields` walks an object's keys and skips nulls, and `nextAddr` reads address
 * values. Failures come back as a failed Result instead of being thrown.
 */
package top.melvodor.r2droid.feature.bininfo.data

import android.util.JsonReader
import android.util.JsonToken
import java.io.StringReader
import javax.inject.Inject
import org.json.JSONObject
import top.melvodor.r2droid.core.data.db.FunctionDao
import top.melvodor.r2droid.core.data.db.FunctionEntity
import top.melvodor.r2droid.core.data.db.ImportDao
import top.melvodor.r2droid.core.data.db.ImportEntity
import top.melvodor.r2droid.core.data.db.RelocationDao
import top.melvodor.r2droid.core.data.db.RelocationEntity
import top.melvodor.r2droid.core.data.db.SectionDao
import top.melvodor.r2droid.core.data.db.SectionEntity
import top.melvodor.r2droid.core.data.db.StringDao
import top.melvodor.r2droid.core.data.db.StringEntity
import top.melvodor.r2droid.core.data.db.SymbolDao
import top.melvodor.r2droid.core.data.db.SymbolEntity
import top.melvodor.r2droid.core.data.model.ArchInfo
import top.melvodor.r2droid.core.data.model.BinInfo
import top.melvodor.r2droid.core.data.source.R2DataSource

/** Fills the list tables from r2's JSON and reads the overview. */
class BinInfoRepository @Inject constructor(
    private val r2DataSource: R2DataSource,
    private val stringDao: StringDao,
    private val sectionDao: SectionDao,
    private val symbolDao: SymbolDao,
    private val importDao: ImportDao,
    private val relocationDao: RelocationDao,
    private val functionDao: FunctionDao
) {
    /**
     * The "ij" reply is required: if the command fails or its output is not a JSON object, the
     * whole Result fails. The arch and entry lists fall back to empty.
     */
    suspend fun getBinInfo(): Result<BinInfo> = r2DataSource.executeJson("ij").mapCatching { json ->
        val o = JSONObject(json)
        // Flattens one top-level object into string values with toString, so a nested number 64
        // becomes "64". A missing key, or one whose value is not an object, gives an empty map.
        fun map(key: String) = o.optJSONObject(key)?.let { j -> j.keys().asSequence().associateWith { j.get(it).toString() } }.orEmpty()
        // A failed command gives an empty arch list.
        val archs = r2DataSource.executeJson("iAj").map { ArchInfo.parseList(JSONObject(it)) }.getOrDefault(emptyList())
        // Each entry object is reduced to its vaddr, or 0 when vaddr is absent or null. Any parse
        // error gives an empty list.
        val entries = r2DataSource.executeJson("iej").mapCatching { e ->
            readList(e) { var a = 0L; fields { if (it == "vaddr") a = nextAddr() else skipValue() }; a }
        }.getOrDefault(emptyList())
        BinInfo(map("core"), map("bin"), archs, entries)
    }

    suspend fun syncSections() = sync("iSj", { sectionDao.clearAll() }, { sectionDao.insertAll(it) }) {
        // A field missing from an object keeps these defaults, 0 or an empty string.
        var name = ""; var size = 0L; var vSize = 0L; var perm = ""; var pAddr = 0L; var vAddr = 0L
        fields {
            when (it) {
                "name" -> name = nextString()
                "size" -> size = nextLong()
                "vsize" -> vSize = nextLong()
                "perm" -> perm = nextString()
                "paddr" -> pAddr = nextAddr()
                "vaddr" -> vAddr = nextAddr()
                else -> skipValue()
            }
        }
        SectionEntity(vAddr, name, size, vSize, perm, pAddr)
    }

    suspend fun syncSymbols() = sync("isj", { symbolDao.clearAll() }, { symbolDao.insertAll(it) }) {
        // Unlike the other strings, realname stays null when it is absent or JSON null.
        var name = ""; var type = ""; var vAddr = 0L; var pAddr = 0L; var imported = false; var realname: String? = null
        fields {
            when (it) {
                "name" -> name = nextString()
                "realname" -> realname = nextString()
                "type" -> type = nextString()
                "vaddr" -> vAddr = nextAddr()
                "paddr" -> pAddr = nextAddr()
                "is_imported" -> imported = nextBoolean()
                else -> skipValue()
            }
        }
        SymbolEntity(name = name, type = type, vAddr = vAddr, pAddr = pAddr, isImported = imported, realname = realname)
    }

    /**
     * Ordinal is read with nextInt, so a value outside Int range throws and fails the sync before
     * the table is cleared.
     */
    suspend fun syncImports() = sync("iij", { importDao.clearAll() }, { importDao.insertAll(it) }) {
        var name = ""; var ordinal = 0; var type = ""; var plt = 0L
        fields {
            when (it) {
                "name" -> name = nextString()
                "ordinal" -> ordinal = nextInt()
                "type" -> type = nextString()
                "plt" -> plt = nextAddr()
                else -> skipValue()
            }
        }
        ImportEntity(name = name, ordinal = ordinal, type = type, plt = plt)
    }

    suspend fun syncRelocations() = sync("irj", { relocationDao.clearAll() }, { relocationDao.insertAll(it) }) {
        var name = ""; var type = ""; var vAddr = 0L; var pAddr = 0L
        fields {
            when (it) {
                "name" -> name = nextString()
                "type" -> type = nextString()
                "vaddr" -> vAddr = nextAddr()
                "paddr" -> pAddr = nextAddr()
                else -> skipValue()
            }
        }
        RelocationEntity(name = name, type = type, vAddr = vAddr, pAddr = pAddr)
    }

    suspend fun syncStrings() = sync("izj", { stringDao.clearAll() }, { stringDao.insertAll(it) }) {
        var vAddr = 0L; var string = ""; var type = ""; var section = ""
        fields {
            when (it) {
                "vaddr" -> vAddr = nextAddr()
                "string" -> string = nextString()
                "type" -> type = nextString()
                "section" -> section = nextString()
                else -> skipValue()
            }
        }
        StringEntity(vAddr, string, type, section)
    }

    /**
     * Functions carry their address under "addr", not "vaddr".
     */
    suspend fun syncFunctions() = sync("aflj", { functionDao.clearAll() }, { functionDao.insertAll(it) }) {
        var addr = 0L; var name = ""; var size = 0L; var nbbs = 0; var signature = ""
        fields {
            when (it) {
                "addr" -> addr = nextAddr()
                "name" -> name = nextString()
                "size" -> size = nextLong()
                "nbbs" -> nbbs = nextInt()
                "signature" -> signature = nextString()
                else -> skipValue()
            }
        }
        FunctionEntity(addr, name, size, nbbs, signature)
    }

    /** Runs [cmd], reads its array of objects with [item] and replaces the table's rows with them. */
    private suspend fun <T> sync(
        cmd: String,
        clear: suspend () -> Unit,
        insert: suspend (List<T>) -> Unit,
        item: JsonReader.() -> T
    ): Result<List<T>> = r2DataSource.executeJson(cmd).mapCatching { json ->
        val list = readList(json, item)
        // Clearing waits until the whole reply has parsed, so malformed JSON leaves the existing
        // rows in place.
        clear()
        insert(list)
        // The parsed rows are also returned, so callers can use them without querying the table.
        list
    }

    /**
     * Expects a top-level array of objects. An empty array gives an empty list, and any other
     * token makes JsonReader throw.
     */
    private fun <T> readList(json: String, item: JsonReader.() -> T): List<T> = JsonReader(StringReader(json)).use { r ->
        val list = mutableListOf<T>()
        r.beginArray()
        while (r.hasNext()) {
            r.beginObject()
            list += r.item()
            // endObject throws if `item` left names unread, which is why every reader loops over
            // all of its fields.
            r.endObject()
        }
        r.endArray()
        list
    }

    /** Calls [read] with each field name of the current object; null values are skipped. */
    private inline fun JsonReader.fields(read: JsonReader.(String) -> Unit) {
        while (hasNext()) {
            val name = nextName()
            // Skipping nulls here means the typed next* calls never meet a null, and the field
            // keeps its default.
            if (peek() == JsonToken.NULL) skipValue() else read(name)
        }
    }
}

// Reads an address given as a string, either signed or as an unsigned 64-bit value.
internal fun JsonReader.nextAddr(): Long {
    val s = nextString()
    // Non-numeric strings still parse here, because JsonReader's nextString also returns numbers
    // in string form. "4096" parses directly. "18446744073709551615" is too large for Long, so it
    // goes through ULong and wraps to -1. Hex or other text throws NumberFormatException, which
    // fails the enclosing Result.
    return s.toLongOrNull() ?: s.toULong().toLong()
}
