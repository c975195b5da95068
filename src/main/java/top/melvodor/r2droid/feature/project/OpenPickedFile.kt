package top.melvodor.r2droid.feature.project

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.util.R2PipeManager

/** Copies a file picked with the document picker into the app's storage and opens a session on it. */
suspend fun openPickedFile(context: Context, uri: Uri): Result<String> = runCatching {
    withContext(Dispatchers.IO) {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment?.substringAfterLast('/') ?: "binary"
        val file = File(context.filesDir, "binaries/$name")
        file.parentFile?.mkdirs()
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    }
}.mapCatching { R2PipeManager.open(context, it, "", "").getOrThrow() }
