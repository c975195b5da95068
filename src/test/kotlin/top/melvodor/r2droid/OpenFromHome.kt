/*
 * Robolectric helpers that drive the Home screen. pick answers the file picker with a copy of a
 * local file, waitForText polls the UI, and openAndAnalyse chains them from the Open file button
 * to the project's Overview tab.
 */
package top.melvodor.r2droid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Waits for [text], running what r2's replies posted to the main looper meanwhile. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(20_000) {
    // Waits up to 20 s, idling the main looper on every poll before looking for the text.
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
}

/** Answers the document picker the last click started with a copy of [from] named [name]. */
fun AndroidComposeTestRule<*, out ComponentActivity>.pick(name: String, from: String = "/bin/true") {
    val elf = File(from).copyTo(File(activity.cacheDir, name), true)
    waitForIdle()
    val shadow = shadowOf(activity)
    // Fails if the last click started no activity for result; otherwise it checks that it was the
    // document picker and returns the copied file's Uri as its result.
    val started = shadow.nextStartedActivityForResult
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(elf)))
}

/** Opens a copy of /bin/true named [name] from Home and runs the analysis, up to the project's tabs. */
fun AndroidComposeTestRule<*, out ComponentActivity>.openAndAnalyse(name: String = "a.elf") {
    onNodeWithText("Open file").performClick()
    pick(name)
    waitForText("Run analysis")
    onNodeWithText("Run analysis").performClick()
    waitForText("Overview")
}
