/*
 * A test run as a tool: it starts MainActivity from a launcher-style intent, optionally opens the
 * file named by start.file and runs its analysis, then draws the window into a PNG. Native
 * graphics mode and a fixed 360 by 640 dp xhdpi screen make the drawing real and its size fixed.
 */
package top.melvodor.r2droid

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.util.R2Runtime

/**
 * The start command (README): launches MainActivity as the launcher would and writes the window to
 * -Dstart.png (default target/start.png). -Dstart.file names a file to open: the window is then the project
 * screen after the analysis (r2 is the stand-in in stubs/, put where an install puts it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = Intent(context, MainActivity::class.java)
        val file = System.getProperty("start.file")?.let { File(it) }
        // With a file, the intent carries its Uri, and r2 is installed before the activity starts
        // so that opening the file can find it.
        if (file != null) {
            intent.data = Uri.fromFile(file)
            installR2StandIn(context)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        if (file != null) {
            val run = context.getString(R.string.proj_analysis_run)
            // Waits up to 60 s each, first for the analysis button and then for the Overview tab
            // once the analysis is done.
            compose.waitUntil(60_000) { compose.onAllNodesWithText(run).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(run).performClick()
            compose.waitUntil(60_000) { compose.onAllNodesWithText(context.getString(R.string.proj_tab_overview)).fetchSemanticsNodes().isNotEmpty() }
        }
        // Twenty 50 ms steps, one second of main-looper time in all, let pending frames and posted
        // work finish before the window is drawn.
        repeat(20) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // A relative path resolves against the working directory of the test run.
        val out = File(System.getProperty("start.png", "target/start.png")).absoluteFile
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to $out")
    }
}
