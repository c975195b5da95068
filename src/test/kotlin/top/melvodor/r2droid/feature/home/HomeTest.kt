/*
 * Checks MainActivity's home screen and the places it leads to. These are the settings, about and
 * features pages, the PRoot setup reached when a file is opened without r2, and deleting saved
 * projects from the app's projects folder. Tests launch the activity, find nodes by visible text
 * or content description, and check files on disk where the screen acts on them. Probe is an empty
 * view model used to exercise the activity's view-model factory.
 */
package top.melvodor.r2droid.feature.home

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import top.melvodor.r2droid.waitForText
import top.melvodor.r2droid.activity.MainActivity

/**
 * Has no Hilt annotation and no injected constructor, so only a factory that can build plain
 * ViewModels can create it.
 */
class Probe : ViewModel()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsOnHomeWithItsActions() {
        // The scenario is kept for the factory check at the end of the test.
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Security").assertIsDisplayed()
        compose.onNodeWithText("No saved projects yet").assertIsDisplayed()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("General").assertIsDisplayed()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("About").performClick()
        compose.onNodeWithText("Version 1.0").assertIsDisplayed()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Features").performClick()
        compose.onNodeWithText("Plugins").assertIsDisplayed()
        compose.onNodeWithText("r2frida").assertIsDisplayed()

        // hiltViewModel()'s factory reaches the activity's component; a class without a key goes to the default factory.
        scenario.onActivity {
            val factory = HiltViewModelFactory(it, it.defaultViewModelProviderFactory)
            assertTrue(ViewModelProvider(it, factory)[Probe::class.java] is Probe)
        }
    }

    @Test
    fun openingAFileWithoutR2GoesToTheProotSetup() {
        // Neither r2 nor a root file system is installed in this test, unlike the tests that call
        // installR2StandIn.
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A handed file, with neither r2 nor a PRoot environment installed.
        ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).setData(Uri.fromFile(File("/bin/true"))))
        compose.waitForText("Linux environment setup")
        compose.onNodeWithText("Root file system").assertIsDisplayed()
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp-mdpi")
    fun deletesASavedProjectOnlyAfterConfirming() {
        // Two project files with set modification times, 1 000 000 ms for old and 2 000 000 ms for
        // new, so the newest-first order is known.
        val dir = File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "projects").apply { mkdirs() }
        val old = File(dir, "old.r2").apply { writeText("e asm.arch=x86\n"); setLastModified(1_000_000L) }
        File(dir, "new.r2").apply { writeText("e asm.arch=arm\n"); setLastModified(2_000_000L) }
        ActivityScenario.launch(MainActivity::class.java)
        // Rows show the project name without the .r2 extension.
        compose.waitForText("old")
        compose.onNodeWithText("new").assertIsDisplayed()

        // Newest first, so the second delete button is old's.
        compose.onAllNodesWithContentDescription("Delete project")[1].performClick()
        compose.onNodeWithText("Delete project?").assertIsDisplayed()
        // Cancel must leave both the row and the file.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("old").assertIsDisplayed()
        assertTrue(old.exists())

        compose.onAllNodesWithContentDescription("Delete project")[1].performClick()
        compose.onNodeWithText("Delete").performClick()
        // Waits for old's row to leave the list.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("old").fetchSemanticsNodes().isEmpty() }
        assertFalse(old.exists())
        // Only new's delete button remains.
        assertEquals(1, compose.onAllNodesWithContentDescription("Delete project").fetchSemanticsNodes().size)
    }
}
