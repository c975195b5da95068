/*
 * Keeps saved projects as .r2 text files in a projects folder under the app's files directory.
 * saveProject writes the active session's functions and comments into such a file. getAllProjects
 * lists the files newest first by modification time. getBinaryPath reads back a file's first line
 * to find the analysed file. File work runs on Dispatchers.IO, and the r2 calls go through
 * R2PipeManager.
 */
package top.melvodor.r2droid.feature.project.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import top.melvodor.r2droid.core.data.model.SavedProject
import top.melvodor.r2droid.util.R2PipeManager

/** Saved projects are r2 script files in the app's projects directory, newest first. */
class SavedProjectRepository(context: Context) {
    val projectsDir = File(context.filesDir, "projects")

    suspend fun getAllProjects(): List<SavedProject> = withContext(Dispatchers.IO) {
        // listFiles gives null when the folder is missing or unreadable, and orEmpty turns that
        // into an empty list. The shown name drops only the final .r2, so a.b.r2 appears as a.b.
        projectsDir.listFiles { f -> f.isFile && f.name.endsWith(".r2") }.orEmpty()
            .map { SavedProject(it.name.removeSuffix(".r2"), it.path, it.lastModified()) }
            .sortedByDescending { it.lastModified }
    }

    suspend fun deleteProject(project: SavedProject) = withContext(Dispatchers.IO) {
        // Returns delete's boolean: false when the file was already gone or could not be removed.
        File(project.scriptPath).delete()
    }

    /**
     * Writes the active session as a script: the analysed file on its first line (an r2 comment),
     * then the commands that give back its functions and comments.
     */
    suspend fun saveProject(name: String, filePath: String): Result<Unit> = runCatching {
        val script = StringBuilder("# $filePath\n")
        // getOrThrow rethrows an r2 failure, and runCatching turns it into a failed Result before
        // anything is written.
        val fcns = JSONArray(R2PipeManager.executeJson("aflj").getOrThrow())
        // Each function becomes one af line with its decimal address; for example, main at 4198400
        // gives `af main @ 4198400`.
        for (i in 0 until fcns.length()) fcns.getJSONObject(i).let { script.append("af ${it.getString("name")} @ ${it.getLong("addr")}\n") }
        // Comment commands from CC* are appended as returned, after all af lines.
        script.append(R2PipeManager.execute("CC*").getOrThrow())
        withContext(Dispatchers.IO) {
            // mkdirs creates the folder on first save; writeText replaces any earlier script with
            // the same name.
            projectsDir.mkdirs()
            File(projectsDir, "$name.r2").writeText(script.toString())
        }
        // Reached only after the file is written, so a failed save leaves the flag unchanged.
        R2PipeManager.activeSession?.dirtyAfterSave = false
    }

    /** The file a saved script was made from. */
    fun getBinaryPath(scriptPath: String): String =
        File(scriptPath).useLines { it.first().removePrefix("# ") }
}
