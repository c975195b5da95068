/*
 * Checks the list tabs of the project screen through Compose semantics on MainActivity. setUp sets
 * up r2 and openAndAnalyse opens and analyses a binary from Home. One test filters the strings
 * tab, opens a row's references and jumps to Hex from its long-press menu. Another checks that a
 * slow drag on the scrollbar scrolls the list, and a third that the search tab finds text whose
 * result jumps to Disassembly. tearDown closes every r2 session so each test starts fresh.
 */
package top.melvodor.r2droid.feature.bininfo

import top.melvodor.r2droid.installR2StandIn
import top.melvodor.r2droid.openAndAnalyse
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.util.R2PipeManager

/** A list tab of the project screen, on a copy of /bin/true opened from Home. */
@RunWith(RobolectricTestRunner::class)
class ProjectListsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() {
        installR2StandIn(compose.activity)
        compose.openAndAnalyse()
    }

    @After
    fun tearDown() = runBlocking {
        while (R2PipeManager.sessions.value.isNotEmpty()) R2PipeManager.disconnect()
    }

    /**
     * Waits up to 20 s for nodes whose text is exactly this. With no count, any number above zero
     * will do; with a count the number must match, so a count of 0 waits until the text is gone.
     */
    private fun waitFor(text: String, count: Int? = null) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size.let { if (count == null) it > 0 else it == count }
    }

    /**
     * Tabs are the selectable nodes with the title, which keeps this from matching a button or
     * menu item with the same text.
     */
    private fun tab(title: String) = compose.onNode(hasText(title) and isSelectable())

    @Test
    fun stringsTabFiltersAndARowJumpsToHex() {
        // The tab is scrolled into view before the click, which a tab outside the visible tab row
        // needs.
        tab("Strings").performScrollTo().performClick()
        waitFor("sha2 utilities")
        compose.onNode(hasSetTextAction()).performTextInput("sha2")
        // No node left with the text true shows the filter has removed rows without sha2.
        waitFor("true", 0)
        waitFor("sha224sum")
        // A list row's references open in the list tab too.
        compose.onNodeWithText("sha224sum").performTouchInput { longClick() }
        compose.onNodeWithText("References").performClick()
        waitFor("References to here")
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("sha224sum").performTouchInput { longClick() }
        // The menu's Hex item is told from the Hex tab by not being selectable.
        compose.onNode(hasText("Hex") and !isSelectable()).performClick()
        tab("Hex").assertIsSelected()
    }

    @Test
    fun aSlowDragOnTheScrollbarScrollsTheList() {
        tab("Strings").performScrollTo().performClick()
        waitFor("sha2 utilities")
        // The list is the scrollable node holding the row; its id is kept so the same node is
        // found again after it scrolls.
        val id = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("sha2 utilities"))).fetchSemanticsNode().id
        val list = compose.onNode(SemanticsMatcher("the strings list") { it.id == id })
        // The scrollbar shows once the row count has settled for 75 ms.
        compose.mainClock.advanceTimeBy(100)
        // Each 1 px move is less than one string's share of the track.
        list.performTouchInput {
            // The press lands 4 px inside the right edge, where the scrollbar is, at mid-height.
            down(Offset(width - 4f, centerY))
            // The first move passes touchSlop so a drag starts; the 40 moves of 1 px after it are
            // the slow part.
            moveBy(Offset(0f, viewConfiguration.touchSlop + 1f))
            repeat(40) { moveBy(Offset(0f, 1f)) }
            up()
        }
        compose.waitForIdle()
        // A scroll-axis value above zero means the list moved away from its top.
        assertTrue(list.fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value() > 0f)
    }

    @Test
    fun searchTabFindsAStringAndATapJumps() {
        tab("Search").performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextInput("GNU")
        // The Search button is told from the tab of the same name by having a click action while
        // not being selectable.
        compose.onNode(hasText("Search") and hasClickAction() and !isSelectable()).performClick()
        waitFor("GNU")
        // The second node is used because the typed query in the text field also carries the text
        // GNU.
        compose.onAllNodes(hasText("GNU"))[1].performClick()
        tab("Disassembly").assertIsSelected()
    }
}
