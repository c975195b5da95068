/*
 * Drives the Settings screen of a launched MainActivity to check that edits reach SettingsManager
 * and files. The HTTP port must survive an activity recreate and a re-init. The .radare2rc editor
 * must read and write the file r2rcFile names, and a reset must bring the port back to 9090. The
 * one scrollable list node is matched once and reused to bring each row into view.
 */
package top.melvodor.r2droid.feature.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ActivityScenario
import top.melvodor.r2droid.activity.MainActivity
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import top.melvodor.r2droid.core.data.prefs.SettingsManager

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun changedSettingsPersistAndR2rcIsTheFileR2Loads() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The rc file is seeded before launch, so the editor must show text already on disk.
        SettingsManager.r2rcFile(context).writeText("e asm.bytes=false\n")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Settings").performClick()

        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("HTTP port"))
        compose.onNodeWithText("HTTP port").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("9191")
        compose.onNodeWithText("Save").performClick()
        // read again after a restart, and where the session code reads it
        scenario.recreate()
        // Recreating the activity and re-initialising SettingsManager make the port come back from
        // storage rather than from memory.
        SettingsManager.init(context)
        assertEquals(9191, SettingsManager.httpPort)
        // list is matcher-based, so it finds the scrollable list again in the recreated activity.
        list.performScrollToNode(hasText("HTTP port"))
        compose.onNodeWithText("9191").assertExists()

        list.performScrollToNode(hasText("radare2 startup script (.radare2rc)"))
        compose.onNodeWithText("radare2 startup script (.radare2rc)").performClick()
        compose.onNodeWithText("e asm.bytes=false\n").assertExists()
        compose.onNode(hasSetTextAction()).performTextReplacement("e scr.color=0\ne asm.bytes=true\n")
        compose.onNodeWithText("Save").performClick()
        assertEquals("e scr.color=0\ne asm.bytes=true\n", SettingsManager.r2rcFile(context).readText())

        list.performScrollToNode(hasText("Reset all settings"))
        compose.onNodeWithText("Reset all settings").performClick()
        // Confirms the reset dialog; afterwards both the field and SettingsManager.httpPort must
        // be 9090.
        compose.onNodeWithText("Reset").performClick()
        list.performScrollToNode(hasText("HTTP port"))
        compose.onNodeWithText("9090").assertExists()
        assertEquals(9090, SettingsManager.httpPort)
    }
}
