package top.melvodor.r2droid.feature.project.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.melvodor.r2droid.core.data.model.SavedProject

/** Saved projects are r2 script files in the app's projects directory, newest first. */
class SavedProjectRepository(context: Context) {
    val projectsDir = File(context.filesDir, "projects")

    suspend fun getAllProjects(): List<SavedProject> = withContext(Dispatchers.IO) {
        projectsDir.listFiles { f -> f.isFile && f.name.endsWith(".r2") }.orEmpty()
            .map { SavedProject(it.name.removeSuffix(".r2"), it.path, it.lastModified()) }
            .sortedByDescending { it.lastModified }
    }

    suspend fun deleteProject(project: SavedProject) = withContext(Dispatchers.IO) {
        File(project.scriptPath).delete()
    }
}
