/*
 * Runs ChatViewModel end to end under Robolectric, wired by hand with real repositories over an
 * in-memory Room database, a local engine that reads a small GGUF file from the models folder, a
 * local cloud chat server and the offline voice stack. setUp swaps the main dispatcher so
 * view-model coroutines run at once, installs the keystore and writes the model file before the
 * view model is built. Tests act through the view model's public methods and wait on uiState with
 * until, which fails with a label and the last state after 30 seconds. The local engine's replies
 * are expected to be the prompt's words in reverse order, and the cloud server's reply the prompt
 * in upper case.
 */
package com.veldafen.ai.presentation.chat

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.veldafen.ai.R
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.chat.ui.ChatUiState
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.data.engine.CloudModelEngine
import com.veldafen.ai.data.engine.HybridEngineImpl
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatHistoryRepositoryImpl
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.data.local.DeviceSettingsRepositoryImpl
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.ImageAttachmentStore
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.data.local.ModelSettingsRepositoryImpl
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.local.OnboardingManager
import com.veldafen.ai.data.local.PersonalityPreferences
import com.veldafen.ai.data.local.PluginRepositoryImpl
import com.veldafen.ai.data.local.SavedMessagesRepositoryImpl
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyApiClient
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl
import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.data.voice.OfflineVoiceController
import com.veldafen.ai.data.voice.OfflineVoicePackManager
import com.veldafen.ai.data.voice.LoudspeakerAudioTrack
import com.veldafen.ai.data.voice.SpeechDictationManager
import com.veldafen.ai.data.voice.VoiceTestFiles
import com.veldafen.ai.data.voice.defaultVoicePack
import com.k2fsa.sherpa.onnx.ToneCode
import android.Manifest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import com.veldafen.ai.domain.model.MessageRole
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CloudAiChatServer
import standin.HuggingFaceStandIn

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class, shadows = [LoudspeakerAudioTrack::class])
class ChatViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * allowMainThreadQueries lets DAO calls run on the test's main thread without Room throwing.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    private val history = ChatHistoryRepositoryImpl(db)
    private val savedMessages = SavedMessagesRepositoryImpl(db.savedMessageDao())
    /**
     * Shared by the chat view model, its dictation manager and, in the voice test, the
     * conversation view model.
     */
    private lateinit var voice: OfflineVoiceController
    private lateinit var cloudSettings: CloudSettingsRepositoryImpl
    private lateinit var vm: ChatViewModel

    @Before
    fun setUp() {
        // UnconfinedTestDispatcher runs viewModelScope work on the calling thread up to its first
        // suspension, so state set by an action is often visible right after the call.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        FakeAndroidKeyStore.install()
        modelFile.parentFile!!.mkdirs()
        // Written before ChatViewModel is built, since loadLocalModel expects this file to be
        // found and chosen at start.
        modelFile.writeBytes(HuggingFaceStandIn.ggufBytes(4096, 2))
        StandInSupabase.configure(context)
        val http = OkHttpClient()
        val encryption = EncryptionManagerImpl(context)
        val auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
        val documents = DocumentAttachmentStore(context, DocumentTextExtractor(context))
        cloudSettings = CloudSettingsRepositoryImpl(context)
        val subscription = SubscriptionRepositoryImpl(
            LemonSqueezyClientWrapper(context, LemonSqueezyApiClient(http), auth, auth.supabase)
        )
        val deviceSettings = DeviceSettingsRepositoryImpl(db.deviceSettingsDao())
        // The engine and upscaler need each other: the engine gets a lambda that reads upscaler
        // only when called, after the line below has assigned it; an earlier call would throw
        // UninitializedPropertyAccessException.
        lateinit var upscaler: LocalUpscalerManager
        val imageEngine = LocalDiffusionEngineImpl(context, DiffusionModelRepository(context), http) { upscaler }
        upscaler = LocalUpscalerManager(context, http, imageEngine)
        // This one controller also goes to the SpeechDictationManager built below.
        voice = OfflineVoiceController(context, OfflineVoicePackManager(context, http))
        vm = ChatViewModel(
            HybridEngineImpl(LlamaCppEngineImpl(context, deviceSettings, subscription), CloudModelEngine(context, cloudSettings)),
            AIModelRepositoryImpl(context, http, cloudSettings),
            history,
            savedMessages,
            ModelSettingsRepositoryImpl(db.modelSettingsDao()),
            PluginRepositoryImpl(db.pluginDao(), db.syncTombstoneDao()),
            ImageAttachmentStore(context),
            documents,
            voice,
            SyncRepositoryImpl(context, auth.supabase, db, auth, encryption, NotebookRepositoryImpl(context, db.syncTombstoneDao()), documents),
            cloudSettings,
            imageEngine,
            GeneratedImageRepositoryImpl(db, ImageStorageManager(context)),
            upscaler,
            ImageStorageManager(context),
            SpeechDictationManager(context, voice),
            subscription,
            deviceSettings,
            OnboardingManager(context),
            PersonalityPreferences(context),
            context,
        )
    }

    // The in-memory database stays open: closing it can wait on a query the view model's scope still has open.
    @After
    fun tearDown() {
        // Removes the microphone source so it cannot feed a later test.
        ShadowAudioRecord.clearSource()
        // Puts back the main dispatcher replaced in setUp.
        Dispatchers.resetMain()
    }

    private fun until(what: String, condition: (ChatUiState) -> Boolean): ChatUiState = runBlocking {
        try {
            // first suspends until the state flow holds a value matching condition, checking the
            // current value first.
            withTimeout(30_000) { vm.uiState.first(condition) }
        } catch (e: Exception) {
            throw AssertionError("$what; state: ${vm.uiState.value}", e)
        }
    }

    /**
     * Declared below the other fields but still initialised at construction, before setUp writes
     * to it.
     */
    private val modelFile = File(context.filesDir, "models/Tiny-1B-Q4_0.gguf")

    /** The only local model, found in the models folder at start, is chosen and loaded; a new chat is open. */
    private fun loadLocalModel() {
        until("model loaded and chat open") {
            // All three must hold together: this model chosen, loaded, and a chat created.
            it.selectedModelPath == modelFile.absolutePath && it.isModelReady && it.currentChatId != null
        }
    }

    private fun send(text: String): ChatUiState {
        vm.onInputChanged(text)
        vm.sendMessage()
        // Waits for generation to end with an assistant message last, which is the reply to this
        // text.
        return until("reply to '$text'") { !it.isGenerating && it.chatMessages.lastOrNull()?.role == MessageRole.ASSISTANT }
    }

    @Test
    fun localModelStreamsTheReplyAndStopAndRetryWork() {
        loadLocalModel()
        val replied = send("why is the sky blue")
        // The input field is cleared once the message is sent.
        assertEquals(listOf("why is the sky blue", "blue sky the is why"), replied.chatMessages.map { it.content })
        assertEquals("", replied.inputText)

        vm.onInputChanged("and the sea")
        vm.sendMessage()
        // Stopping straight after sending catches the reply mid-stream or before it begins.
        vm.stopGeneration()
        val stopped = vm.uiState.value
        assertFalse(stopped.isGenerating)
        // What streamed before the stop stays; an empty placeholder is dropped.
        val last = stopped.chatMessages.last()
        // Either the empty assistant placeholder was removed, or the partial reply is a prefix of
        // the full reversed text.
        assertTrue(last.role == MessageRole.USER || "sea the and".startsWith(last.content))

        vm.retryLastMessage()
        val retried = until("retry") { !it.isGenerating && it.chatMessages.last().content == "sea the and" }
        // The first exchange plus the retried one; the stopped attempt leaves no extra message.
        assertEquals(4, retried.chatMessages.size)
        val chatId = retried.currentChatId!!
        // Storing is asynchronous, so this polls the history every 20 ms for up to 10 seconds
        // until all four messages are there.
        runBlocking { withTimeout(10_000) { while (history.getMessages(chatId).size < 4) kotlinx.coroutines.delay(20) } }
    }

    @Test
    fun anImageIsRefusedWithoutAProjectorAndReadByAVisionModel() {
        loadLocalModel()
        val picture = File(context.cacheDir, "picture.png")
        // An 8×8 PNG is enough for the attachment path.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        vm.attachImage(Uri.fromFile(picture).toString())
        // Without a projector the image is refused at once with the no-vision message.
        assertEquals(context.getString(R.string.chat_model_no_vision), vm.uiState.value.errorMessage)

        // A vision download: the manifest ties the model to its projector.
        File(modelFile.parentFile, "mmproj-tiny.gguf").writeBytes(HuggingFaceStandIn.ggufBytes(1024, 2))
        // The manifest names the main file and the projector relative to the models folder.
        File(modelFile.parentFile, "tiny.model.json").writeText(
            "{\"id\":\"tiny\",\"mainPath\":\"${modelFile.name}\",\"mmprojPath\":\"mmproj-tiny.gguf\"}"
        )
        // force makes the view model rescan the folder although its list is already loaded.
        vm.loadLocalModels(force = true)
        until("projector found") { !it.visionProjectorPath.isNullOrBlank() }
        vm.attachImage(Uri.fromFile(picture).toString())
        until("image attached") { it.pendingImagePath != null }
        val reply = send("what is this").chatMessages.last().content
        // The reply starts with the prompt reversed followed by an image marker; passing the reply
        // as the message shows it if the check fails.
        assertTrue(reply, reply.startsWith("this is what [image "))
    }

    @Test
    fun aCloudModelIsListedBesideTheLocalOneAndAnswers() {
        loadLocalModel()
        // The model name "llama:8b" itself contains a colon.
        val provider = CustomCloudProvider(id = "p1", name = "Mine", baseUrl = CloudAiChatServer.start(), models = listOf("llama:8b"))
        // The second provider refuses every request.
        val refusing = CustomCloudProvider(id = "p2", name = "Gone", baseUrl = provider.baseUrl + "/gone", models = listOf("m"))
        // Updating the settings is enough for the view model to list the new models; no reload is
        // called.
        cloudSettings.update { it.copy(customProviders = listOf(provider, refusing)) }
        val listed = until("cloud model listed") { s -> s.availableModels.any { it.isCloudModel } }
        // The local model comes first, then one entry per provider model, with paths built as
        // "cloud:custom:" plus provider id, a colon and the model name, as in
        // "cloud:custom:p1:llama:8b".
        assertEquals(listOf(modelFile.absolutePath, "cloud:custom:p1:llama:8b", "cloud:custom:p2:m"), listed.availableModels.map { it.localPath })

        vm.selectModel("cloud:custom:p1:llama:8b")
        until("cloud model ready") { it.selectedModelPath == "cloud:custom:p1:llama:8b" && it.isModelReady }
        // The cloud server answers with the prompt in upper case.
        assertEquals("WHY IS THE SKY BLUE", send("why is the sky blue").chatMessages.last().content)

        // A refused request: the error shows and no empty reply bubble stays behind.
        vm.selectModel("cloud:custom:p2:m")
        until("refusing model chosen") { it.selectedModelPath == "cloud:custom:p2:m" && it.isModelReady }
        vm.onInputChanged("hello")
        vm.sendMessage()
        val failed = until("reply failed") { !it.isGenerating && it.errorMessage != null }
        // The earlier exchange, then the refused question with no assistant message after it.
        assertEquals(listOf(MessageRole.USER, MessageRole.ASSISTANT, MessageRole.USER), failed.chatMessages.map { it.role })
    }

    @Test
    fun chatHistoryNewSwitchRenamePinAndDelete() {
        loadLocalModel()
        send("first chat")
        val firstId = vm.uiState.value.currentChatId!!
        // The chat list updates only after the chat is stored, so this waits for the first id to
        // appear.
        until("first chat stored") { s -> s.chats.any { it.id == firstId } }

        vm.newChat()
        val fresh = vm.uiState.value
        // newChat empties the messages at once.
        assertTrue(fresh.chatMessages.isEmpty())
        send("second chat")
        val secondId = vm.uiState.value.currentChatId!!
        assertTrue(secondId != firstId)
        // Waits until both messages of the second chat are stored before switching away from it.
        runBlocking { withTimeout(10_000) { while (history.getMessages(secondId).size < 2) kotlinx.coroutines.delay(20) } }

        vm.switchToChat(firstId)
        // Switching loads the first chat's two messages back from storage.
        assertEquals(listOf("first chat", "chat first"), until("switched") { it.currentChatId == firstId && it.chatMessages.size == 2 }.chatMessages.map { it.content })

        vm.renameChat(firstId, "  Renamed  ")
        vm.setChatPinned(firstId, true)
        // The title is trimmed before it is saved, and both chats stay listed.
        val renamed = until("renamed and pinned") { s -> s.chats.any { it.id == firstId && it.title == "Renamed" && it.isPinned } }
        assertEquals(2, renamed.chats.size)

        vm.deleteChats(listOf(firstId))
        val deleted = until("deleted") { s -> s.chats.none { it.id == firstId } }
        // Deleting the open chat also clears its messages and the current id.
        assertTrue(deleted.chatMessages.isEmpty())
        assertEquals(null, deleted.currentChatId)

        // A private chat is answered but never stored; leaving it reopens the latest stored chat.
        vm.togglePrivateChat()
        val secret = send("secret")
        assertTrue(secret.isPrivateChat)
        // The private chat has an id, but history holds no chat under it.
        assertEquals(null, runBlocking { history.getChat(secret.currentChatId!!) })
        vm.togglePrivateChat()
        // Leaving private mode reopens the latest stored chat, the second one, with its two
        // messages.
        until("back to the stored chat") { !it.isPrivateChat && it.currentChatId == secondId && it.chatMessages.size == 2 }
    }

    /** J31: chats deleted elsewhere (Data controls) close the open one, so leaving the chat stores none of it again. */
    @Test
    fun theOpenChatDeletedElsewhereIsNotStoredAgain() {
        loadLocalModel()
        send("gone soon")
        val chatId = vm.uiState.value.currentChatId!!
        until("stored") { s -> s.chats.any { it.id == chatId } }
        // Deletes every chat through the DAO directly, without going through the view model.
        runBlocking { db.chatDao().deleteAll() }
        // The view model notices that its open chat is gone and closes it.
        until("closed") { it.currentChatId == null && it.chatMessages.isEmpty() }
        // Calls onCleared directly; whatever it stores on the way out must not bring the deleted
        // chat back.
        vm.onCleared()
        assertEquals(null, runBlocking { history.getChat(chatId) })
    }

    @Test
    fun aReplyIsSavedAndUnsaved() {
        loadLocalModel()
        val reply = send("keep this").chatMessages.last()

        vm.toggleSaveMessage(reply)
        until("saved") { reply.id in it.savedMessageIds }
        // The saved copy holds the reply's text; first waits for the flow to emit a non-empty
        // list.
        assertEquals("this keep", runBlocking { savedMessages.messages.first { it.isNotEmpty() } }.single().content)

        vm.toggleSaveMessage(reply)
        // Toggling again removes the id from savedMessageIds.
        until("unsaved") { reply.id !in it.savedMessageIds }
    }

    @Test
    fun voiceConversationHearsATurnSendsItAndSpeaksTheReply() {
        VoiceTestFiles.installAll(context, defaultVoicePack)
        synchronized(LoudspeakerAudioTrack.played) { LoudspeakerAudioTrack.played.clear() }
        // The cast is needed because this shadowOf overload takes an Application.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Half a second of silence, the spoken question, then silence for good.
        val sound = FloatArray(8_000) + ToneCode.encode("why is the sky blue", 16_000)
        var position = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // After the sound is used up, each read sleeps 2 ms and returns silence, so the
                // recorder does not spin.
                if (position >= sound.size) Thread.sleep(2)
                // Floats in -1..1 are scaled to 16-bit PCM, and position carries on from one read
                // to the next.
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = ((sound.getOrElse(position++) { 0f }) * 32767).toInt().toShort()
                return sizeInShorts
            }
        })
        voice.setConversationEnabled(true)
        loadLocalModel()
        // Built on the same controller that the chat view model uses.
        val conversation = VoiceConversationViewModel(voice)

        // start is handed the chat view model, so a heard turn is sent to it as a chat message.
        conversation.start(vm)

        // The recognised question went in as the user message and the local reply came back
        // reversed.
        val replied = until("voice turn answered") { !it.isGenerating && it.chatMessages.lastOrNull()?.content == "blue sky the is why" }
        assertEquals("why is the sky blue", replied.chatMessages.first().content)
        // The reply is spoken segment by segment as it streams; the tone code hears no gap between two segments.
        val end = System.currentTimeMillis() + 30_000
        var heard = ""
        // Polls every 50 ms for up to 30 seconds, since speech can still be playing after the
        // reply has finished streaming.
        while (heard != "blueskytheiswhy" && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            heard = ToneCode.decode(synchronized(LoudspeakerAudioTrack.played) { LoudspeakerAudioTrack.played.toFloatArray() }, 22_050).replace(" ", "")
        }
        assertEquals("blueskytheiswhy", heard)
        // The conversation state keeps the recognised question as its transcript.
        assertEquals("why is the sky blue", conversation.state.value.transcript)
        conversation.stop()
        // stop returns the conversation to IDLE by the time it returns.
        assertEquals(app.chat.ui.VoiceState.IDLE, conversation.state.value.state)
    }
}
