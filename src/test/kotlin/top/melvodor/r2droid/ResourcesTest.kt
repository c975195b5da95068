/*
 * Checks under Robolectric that app resources resolve through R: a format string gets its argument
 * filled in, and a color resource gives its ARGB int.
 */
package top.melvodor.r2droid

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun appResourcesResolveThroughR() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Jump to 0x401000", context.getString(R.string.menu_jump_to, "0x401000"))
        assertEquals(0xFFE8EAF6.toInt(), context.getColor(R.color.hex_row_odd))
    }
}
