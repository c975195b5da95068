package top.melvodor.r2droid.feature.ai

import top.melvodor.r2droid.installR2StandIn
import android.content.Context
import android.os.Looper
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import top.melvodor.r2droid.activity.MainActivity
import top.melvodor.r2droid.core.data.model.DecompilationData
import top.melvodor.r2droid.core.data.prefs.SettingsManager
import top.melvodor.r2droid.feature.ai.data.AiProvider
import top.melvodor.r2droid.feature.ai.data.AiRepository
import top.melvodor.r2droid.feature.ai.ui.PromptType
import top.melvodor.r2droid.feature.disasm.DisasmEvent
import top.melvodor.r2droid.feature.disasm.DisasmViewModel
import top.melvodor.r2droid.feature.project.ProjectUiState
import top.melvodor.r2droid.feature.project.ProjectViewModel
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// No screen size qualifier: with one, a text field in a dialog never gets idle (robolectric#8460).
class AiTest {
    companion object {
        /**
         * Shared by all tests: started in startServer and destroyed in stopServer.
         */
        private lateinit var server: Process
        private var port = 0

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ProcessBuilder("python3", "stubs/ai-server", "0").start()
            // The first line the server prints is parsed as its port; output that is not a number
            // fails the whole class.
            port = server.inputStream.bufferedReader().readLine().trim().toInt()
        }

        @AfterClass @JvmStatic
        fun stopServer() { server.destroy() }
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, because port is only known after startServer has run.
     */
    private val url get() = "http://127.0.0.1:$port/v1"

    /**
     * substring lets a caller match part of a longer text, as with streamed replies and error
     * messages.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(10000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Finds the one editable node whose texts include label; the action on it fails if there are
     * none or several.
     */
    private fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label))

    private fun openChat(provider: AiProvider? = null) {
        // Saved before launch, so the chat screen starts with the provider in place.
        provider?.let { AiRepository().saveProvider(it) }
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Features").performClick()
        compose.onNodeWithText("AI assistant").performClick()
    }

    private fun send(text: String) {
        field("Ask about the binary").performTextInput(text)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    /**
     * One model and sendThinking on, so replies can carry a thought; baseUrl can point elsewhere
     * for the unreachable cases.
     */
    private fun standIn(baseUrl: String = url) =
        AiProvider(name = "Stand-in", baseUrl = baseUrl, apiKey = "sk-test", models = listOf("stub-chat"), sendThinking = true)

    @Test
    fun providerModelsFetchedFromTheStandInAndPicked() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Settings").performClick()
        // The AI providers row can be off screen, so the list is scrolled to it first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("AI providers"))
        compose.onNodeWithText("AI providers").performClick()
        compose.onNodeWithContentDescription("Add provider").performClick()
        field("Provider name").performTextInput("Stand-in")
        field("Base URL").performTextInput(url)
        // Without an API key neither save nor fetch is offered.
        compose.onNodeWithText("Save").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Fetch models").assertIsNotEnabled()
        field("API key").performTextInput("sk-test")
        compose.onNodeWithContentDescription("Fetch models").performClick()
        // stub-agent only appears once the fetched model list has arrived, and stub-chat is then
        // picked from it.
        waitForText("stub-agent")
        compose.onNodeWithText("stub-chat").performClick()
        compose.onNodeWithText("Confirm").performClick()
        waitForText("stub-chat")
        compose.onNodeWithText("Save").performClick()
        // The first provider becomes active with its first model.
        compose.onNodeWithText("stub-chat").assertIsSelected()
        // Read through a new AiRepository, so the choice is visible beyond the settings screen.
        assertEquals("stub-chat", AiRepository().settings.value.activeModelName)
    }

    @Test
    fun chatStreamsAReplyWithItsThoughtAndTheSavedChatLoadsAgain() {
        openChat(standIn())
        compose.onNodeWithText("Off").performClick()
        compose.onNodeWithText("Low").performClick()
        send("hello there")
        waitForText("You said: hello there")
        // The reply's thought is folded under Thought and shown only after this click.
        compose.onNodeWithText("Thought").performClick()
        compose.onNodeWithText("Reading: hello there").assertExists()

        compose.onNodeWithContentDescription("New chat").performClick()
        // New chat clears the screen; the earlier chat comes back only from history.
        compose.onNodeWithText("You said: hello there").assertDoesNotExist()
        compose.onNodeWithContentDescription("Chat history").performClick()
        compose.onNodeWithText("hello there").performClick()
        waitForText("You said: hello there")
        // One saved chat, holding the question and the reply.
        assertEquals(2, AiRepository().sessions.value.single().messages.size)
    }

    @Test
    fun deletingTheOpenChatLeavesItForANewOne() {
        openChat(standIn())
        send("hello there")
        waitForText("You said: hello there")
        compose.onNodeWithContentDescription("Chat history").performClick()
        // Matching only inside a dialog keeps the click off any other node with the same
        // description.
        compose.onNode(hasContentDescription("Delete") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Cancel").performClick()
        // Deleting the open chat also removes its messages from the screen.
        compose.onNodeWithText("You said: hello there").assertDoesNotExist()
        // Leaving saves nothing, and coming back History is still empty.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("AI assistant").performClick()
        compose.onNodeWithContentDescription("Chat history").performClick()
        compose.onNodeWithText("No saved chats").assertExists()
    }

    @Test
    fun agentRunsAnApprovedCommandAndSendsItsOutputBackButNotADeniedOne() {
        installR2StandIn(context)
        // A copy in the files dir, opened as the active session that the agent's commands go to.
        val elf = File("/bin/true").copyTo(File(context.filesDir, "true.elf"), true).absolutePath
        runBlocking { R2PipeManager.open(context, elf).getOrThrow() }
        // finally disconnects, so the r2 process does not outlive a failing test.
        try {
            openChat(standIn())
            send("please run `i`")
            waitForText("Run this command?")
            compose.onNodeWithText("Run").performClick()
            // The stand-in restates what it was sent: the command's output.
            waitForText("You said: Output of R2Command 'i':", substring = true)
            // The output of `i` that was sent back includes the opened file's path.
            compose.onNodeWithText(elf, substring = true).assertExists()

            send("and `wx 90`")
            waitForText("Run this command?")
            compose.onNodeWithText("Deny").performClick()
            waitForText("Denied by the user.", substring = true)
            // The denied `wx 90` never ran, so the last command that succeeded is still `i`.
            assertEquals("i", (R2PipeManager.state.value as R2PipeManager.State.Success).command)
        } finally {
            runBlocking { R2PipeManager.disconnect() }
        }
    }

    @Test
    fun instructionDetailExplainedByTheAi() {
        installR2StandIn(context)
        runBlocking { R2PipeManager.open(context, File("/bin/true").copyTo(File(context.filesDir, "true.elf"), true).path).getOrThrow() }
        try {
            AiRepository().saveProvider(standIn())
            lateinit var vm: DisasmViewModel
            ActivityScenario.launch(MainActivity::class.java).onActivity {
                // Built through Hilt's factory on the launched activity, the same way the screen
                // gets its view model.
                vm = ViewModelProvider(it, HiltViewModelFactory(it, it.defaultViewModelProviderFactory))[DisasmViewModel::class.java]
            }
            // ?v prints entry0's address in hex: "0x1040" becomes 0x1040, that is 4160, the
            // address whose instruction is detailed.
            vm.onEvent(DisasmEvent.FetchInstructionDetail(runBlocking { R2PipeManager.execute("?v entry0").getOrThrow().trim().removePrefix("0x").toLong(16) }))
            val looper = shadowOf(Looper.getMainLooper())
            // Idling the main looper on every poll lets the view model's posted results land.
            compose.waitUntil(10000) { looper.idle(); vm.instructionDetailState.value.data != null }
            vm.explainInstruction()
            // The stand-in restates the instruction's rows, typed out a character at a time.
            compose.waitUntil(20000) { looper.idleFor(Duration.ofMillis(200)); vm.instructionExplanation.value.startsWith("You said: ") }
        } finally {
            runBlocking { R2PipeManager.disconnect() }
        }
    }

    @Test
    fun decompiledCodePolishedByTheAi() {
        AiRepository().saveProvider(standIn())
        lateinit var vm: ProjectViewModel
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            vm = ViewModelProvider(it, HiltViewModelFactory(it, it.defaultViewModelProviderFactory))[ProjectViewModel::class.java]
        }
        // The UI state is set directly, so polishing needs no r2 session or analysis.
        vm._uiState.value = ProjectUiState.Success(decompilation = DecompilationData("int main(void) { return 0; }", emptyList()))
        vm.polishDecompilation()
        val looper = shadowOf(Looper.getMainLooper())
        // The value stays empty until the polished text arrives.
        compose.waitUntil(10000) { looper.idle(); vm.decompilerPolish.value != "" }
        assertEquals("You said: int main(void) { return 0; }", vm.decompilerPolish.value)
    }

    @Test
    fun unreachableProviderShowsTheError() {
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens there and
        // the connection is refused.
        openChat(standIn("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/v1"))
        send("hello")
        waitForText("Connection refused", substring = true)
    }

    @Test
    fun unreachableProviderFailsToFetchModels() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("AI providers"))
        compose.onNodeWithText("AI providers").performClick()
        compose.onNodeWithContentDescription("Add provider").performClick()
        field("Base URL").performTextInput("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/v1")
        field("API key").performTextInput("sk-test")
        compose.onNodeWithContentDescription("Fetch models").performClick()
        waitForText("Connection refused", substring = true)
    }

    @Test
    fun oneShotRequestsCutTheInputToTheTruncateLimit() = runBlocking {
        SettingsManager.aiTruncateLimit = 5
        val repo = AiRepository().apply { saveProvider(standIn()) }
        // A limit of 5 cuts "mov eax, ebx" to "mov e" before it is sent, and the reply echoes just
        // that.
        assertEquals("You said: mov e", repo.requestText(PromptType.InstrExplain, "mov eax, ebx").toList().joinToString(""))
    }
}
