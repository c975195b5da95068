/*
 * Loads data for the selected r2frida tab. It reads the shared tab index on each load call, so it
 * follows any selection made since the loader was built.
 */
package top.melvodor.r2droid.feature.project

import androidx.compose.runtime.MutableIntState

import top.melvodor.r2droid.feature.r2frida.R2FridaViewModel

internal class R2FridaTabLoader(
    private val r2fridaViewModel: R2FridaViewModel,
    private val selectedR2FridaTabIndex: MutableIntState
) {
    suspend fun load() {
        // Index 3 and any index outside 0 to 9 fall to the else branch and load nothing.
        when (selectedR2FridaTabIndex.intValue) {
            0 -> r2fridaViewModel.loadOverview()
            1 -> r2fridaViewModel.loadLibraries()
            2 -> r2fridaViewModel.loadMappings()
            4 -> r2fridaViewModel.loadEntries()
            5 -> r2fridaViewModel.loadExports()
            6 -> r2fridaViewModel.loadStrings()
            7 -> r2fridaViewModel.loadSymbols()
            8 -> r2fridaViewModel.loadSections()
            9 -> r2fridaViewModel.loadCustomFunctions()
            else -> Unit
        }
    }
}
