/*
 * Exercises HybridEngineImpl built from a LlamaCppEngineImpl and a CloudModelEngine. Each test
 * calls initialize with either a .gguf file path or a "cloud:<provider>:..." id, then calls
 * generate. For a local model the tests expect the reply to be the last user message's words in
 * reverse order. That reply is used to check stop words, cancellation and history trimming. Cloud
 * tests reach CloudAiChatServer, which is expected to echo the question in upper case. Settings
 * and NoDeviceSettings stand in for the app's repositories with in-memory values, and a reflective
 * proxy answers every SubscriptionManager call with null.
 */
package com.veldafen.ai.data.engine

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.domain.SubscriptionManager
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CloudSettingsRepository
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.data.local.DeviceSettingsRepository
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CloudAiChatServer

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class HybridEngineImplTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Holds CloudSettings in a MutableStateFlow: observe and get read the same value, and update
     * replaces it with transform applied to the current one.
     */
    private class Settings(initial: CloudSettings) : CloudSettingsRepository {
        private val state = MutableStateFlow(initial)
        override fun observe(): StateFlow<CloudSettings> = state
        override fun get() = state.value
        override fun update(transform: (CloudSettings) -> CloudSettings) { state.value = transform(state.value) }
    }

    /**
     * Nothing saved: get returns null and observe emits a single null.
     */
    private object NoDeviceSettings : DeviceSettingsRepository {
        override suspend fun get(): DeviceSettingsEntity? = null
        override fun observe() = flowOf(null)
        override suspend fun save(settings: DeviceSettingsEntity) = Unit
    }

    private fun llama(): LlamaCppEngineImpl {
        // Every method of the proxy returns null; a SubscriptionManager method with a primitive
        // return type would throw NullPointerException if it were called.
        val subscriptions = java.lang.reflect.Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(SubscriptionManager::class.java),
        ) { _, _, _ -> null } as SubscriptionManager
        return LlamaCppEngineImpl(context, NoDeviceSettings, subscriptions)
    }

    /**
     * Each call builds fresh local and cloud engines; CloudSettings() carries no keys or
     * providers.
     */
    private fun engine(cloud: CloudSettings = CloudSettings()) = HybridEngineImpl(llama(), CloudModelEngine(context, Settings(cloud)))

    /**
     * A 68-byte file: the ASCII bytes "GGUF" and 64 zero bytes, the start a loadable model is
     * checked for. TemporaryFolder.newFile throws if the name already exists, so this runs at most
     * once per test.
     */
    private fun model() = tmp.newFile("tiny-q4.gguf").apply { writeBytes("GGUF".toByteArray() + ByteArray(64)) }.path

    private val question = listOf(ChatMessage("u1", MessageRole.USER, "why is the sky blue"))

    @Test
    fun localModelStreamsAReplyDerivedFromThePrompt() = runBlocking {
        val engine = engine()
        assertTrue(engine.initialize(model(), ModelSettingsEntity("m", systemPrompt = "Be brief.")).isSuccess)
        val tokens = mutableListOf<String>()
        var promptTokens = 0
        // The three callbacks receive reply tokens, thinking text and the prompt's token count.
        val result = engine.generate(question, { tokens += it }, {}, { promptTokens = it })
        assertTrue(result.isSuccess)
        // The question's five words reversed, with a leading space on every token after the first.
        assertEquals(listOf("blue", " sky", " the", " is", " why"), tokens)
        assertTrue(promptTokens > 5)
    }

    @Test
    fun stopEndsTheLocalReplyAndStopWordsCutIt() = runBlocking {
        val engine = engine()
        val path = model()
        engine.initialize(path, ModelSettingsEntity("m", stopWords = "is"))
        // With stop word "is", the fourth token " is" is cut to its leading space and nothing
        // follows.
        assertEquals(listOf("blue", " sky", " the", " "), engine.generate(question).toList())
        // A stop word spread over two pieces is cut whole.
        engine.initialize(path, ModelSettingsEntity("m", stopWords = "the is"))
        assertEquals("blue sky ", engine.generate(question).toList().joinToString(""))
        // Stop cancels the generating job (as ChatViewModel.stopGeneration does): no token follows, and the
        // engine is free for the next reply.
        val tokens = mutableListOf<String>()
        // cancel() here cancels the launched coroutine, the lambda's receiver, once two tokens
        // have arrived. join() waits until that job has ended.
        launch(Dispatchers.IO) { engine.generate(question, { tokens += it; if (tokens.size == 2) cancel() }, {}, {}) }.join()
        assertEquals(listOf("blue", " sky"), tokens)
        // A new reply starts again from the first token, so cancelling left no state behind.
        assertEquals("blue", engine.generate(question).toList().first())
    }

    @Test
    fun aChatLongerThanTheContextKeepsTheSystemPromptAndLatestTurnsAndDropsTheOldest() = runBlocking {
        // LlamaCppEngineImpl is used directly so that lastFormattedPrompt can be read after
        // generating.
        val engine = llama()
        // The two positional numbers are set so that the 100-word oldest message cannot fit, while
        // the system prompt, the 30-word reply and the question can.
        engine.initialize(model(), ModelSettingsEntity("m", 120, 20, systemPrompt = "Be brief."))
        val history = listOf(
            ChatMessage("u0", MessageRole.USER, "oldest ".repeat(100)),
            ChatMessage("a0", MessageRole.ASSISTANT, "recent ".repeat(30)),
        ) + question
        val tokens = mutableListOf<String>()
        assertTrue(engine.generate(history, { tokens += it }, {}, {}).isSuccess)
        // Trimming the history does not change the reply, which is still built from the latest
        // question.
        assertEquals("blue sky the is why", tokens.joinToString(""))
        val prompt = engine.lastFormattedPrompt
        assertTrue("Be brief." in prompt && "recent" in prompt && "oldest" !in prompt)
    }

    @Test
    fun aMissingOrNonGgufModelFailsToLoad() = runBlocking {
        val engine = engine()
        // The path does not exist.
        assertTrue(engine.initialize(tmp.root.path + "/absent.gguf", null).isFailure)
        // The file exists but does not start with "GGUF".
        assertTrue(engine.initialize(tmp.newFile("x.gguf").apply { writeText("nope") }.path, null).isFailure)
        // After failed loads there is no model to generate with, so this fails as well.
        assertTrue(engine.generate(question, {}, {}, {}).isFailure)
    }

    @Test
    fun cloudModelStreamsFromTheCustomProvider() = runBlocking {
        // start() returns the server's base URL. The model name itself contains a colon, so the id
        // below only works if everything after the provider id is kept as the model name.
        val provider = CustomCloudProvider(id = "p1", baseUrl = CloudAiChatServer.start(), models = listOf("llama:8b"))
        val engine = engine(CloudSettings(customProviders = listOf(provider)))
        assertTrue(engine.initialize("cloud:custom:p1:llama:8b", null).isSuccess)
        val text = StringBuilder()
        val thinking = StringBuilder()
        assertTrue(engine.generate(question, { text.append(it) }, { thinking.append(it) }, {}).isSuccess)
        // The reply text is the question in upper case. The thinking channel reports the model and
        // the message count: one, since no system prompt was given.
        assertEquals("WHY IS THE SKY BLUE", text.toString())
        assertEquals("llama:8b read 1 messages", thinking.toString())
    }

    /** The built-in providers' hosts answer from the stand-in, in each wire format CloudModelEngine reads. */
    @Test
    fun builtInProvidersStreamInTheirOwnWireFormats() = runBlocking {
        // Sends the hosts of the built-in providers to CloudAiChatServer.
        CloudAiChatServer.routeProviders()
        // Keys are set only for these three providers; one engine is initialized again for each
        // model.
        val engine = engine(CloudSettings(groqApiKey = "g", anthropicApiKey = "a", geminiApiKey = "k"))
        for (model in listOf("cloud:groq:llama-3.1-8b", "cloud:anthropic:claude-3-haiku", "cloud:gemini:gemini-1.5-flash")) {
            engine.initialize(model, null)
            val text = StringBuilder()
            // The model id is the assertion message, naming the provider whose format failed.
            assertTrue(model, engine.generate(question, { text.append(it) }, {}, {}).isSuccess)
            assertEquals(model, "WHY IS THE SKY BLUE", text.toString())
        }
    }

    @Test
    fun cloudProvidersWithoutAKeyOrWithAPlainHttpEndpointFailCleanly() = runBlocking {
        val engine = engine(CloudSettings(customProviders = listOf(CustomCloudProvider(id = "p", baseUrl = "http://example.com/v1"))))
        // initialize's result is not checked; the missing OpenAI key is expected to surface as the
        // failure of generate.
        engine.initialize("cloud:openai:gpt-4o", null)
        assertTrue(engine.generate(question, {}, {}, {}).exceptionOrNull()!!.message!!.contains("No API key"))
        engine.initialize("cloud:custom:p:m", null)
        assertTrue(engine.generate(question, {}, {}, {}).exceptionOrNull()!!.message!!.contains("must use https"))
    }
}
