/*
 * Walks the r2 manual screen, opened from the Features page. It checks the root command list, one
 * command's subcommands, and a search whose result opens that entry's own page. The text comes
 * from r2, so installR2 provides it before the test runs. waitText polls for a substring for up to
 * 20 seconds because each page loads asynchronously.
 */
package top.melvodor.r2droid.feature.manual

import top.melvodor.r2droid.installR2StandIn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.util.R2Runtime

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ManualTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun installR2() {
        val r2 = installR2StandIn(rule.activity)
    }

    private fun waitText(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun listsRootCommandsOpensSubcommandsAndSearches() {
        rule.onNodeWithText("Features").performClick()
        rule.onNodeWithText("r2 manual").performClick()
        // r2's `?`: one row per command letter.
        waitText("analysis commands")
        rule.onNodeWithText("file info").assertExists()
        rule.onNodeWithText("analysis commands").performClick()
        // `a?`: the a-commands under the "Subcommands" header.
        waitText("list functions")
        rule.onNodeWithText("Subcommands").assertExists()
        rule.onNodeWithText("afl [j]").assertExists()

        // Searching for rename must list both entries checked below.
        rule.onNodeWithText("Search commands").performTextInput("rename")
        waitText("rename a variable")
        rule.onNodeWithText("rename the function here").assertExists()
        // Opening a result leads to that entry's own page.
        rule.onNodeWithText("rename a variable").performClick()
        // The entry's own page, titled by its command.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("afvn")).fetchSemanticsNodes().isNotEmpty() }
    }
}
