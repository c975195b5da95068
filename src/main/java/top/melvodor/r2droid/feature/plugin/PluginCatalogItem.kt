/*
 * Pairs a plugin's index entry with its optional installed record and an upgrade flag.
 */
package top.melvodor.r2droid.feature.plugin

data class PluginCatalogItem(
    val indexEntry: PluginIndexEntry,
    val installed: InstalledPlugin?,
    val hasUpgrade: Boolean,
)
