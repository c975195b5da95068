/*
 * Fetches all saved projects by suspending on the repository, with no filtering, sorting or
 * caching of its own.
 */
package top.melvodor.r2droid.feature.plugin

import top.melvodor.r2droid.core.data.model.SavedProject
import top.melvodor.r2droid.feature.project.data.SavedProjectRepository

internal class ProjectListLoader(private val repository: SavedProjectRepository) {
    suspend fun loadProjects(): List<SavedProject> = repository.getAllProjects()
}
