/*
 * Exercises the notebook detail view model end to end against real repositories, an in-memory Room
 * database and files in the Robolectric app directories, with the app's hybrid engine wrapped so
 * that each prompt is recorded. Each test calls open, which seeds a one-notebook index, builds the
 * repositories and the view model, loads nb1, waits for a model to be selected and only then
 * collects the notebook flow. The until helper blocks on uiState for a wanted condition. Tests
 * then add sources, ask questions or run studio and quiz actions, and check the recorded prompts,
 * the stored chat and notes, and what the Compose screen shows.
 */
package com.veldafen.ai.presentation.notebook

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.domain.SubscriptionManager
import androidx.compose.runtime.mutableStateOf
import app.notebook.ui.DeleteSelectedAction
import app.notebook.ui.NotebookDetailCollector
import app.notebook.ui.NotebookDetailScreen
import app.notebook.ui.NotebookDetailUiState
import app.settings.click
import app.settings.shown
import com.veldafen.ai.presentation.settings.awaitMain
import com.veldafen.ai.data.engine.CloudModelEngine
import com.veldafen.ai.data.engine.HybridEngineImpl
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.data.local.DeviceSettingsRepository
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.NotebookQuizData
import com.veldafen.ai.domain.model.NotebookQuizQuestion
import com.veldafen.ai.domain.model.QuizJsonParser
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.domain.rag.MobileRagEngine
import keystore.FakeAndroidKeyStore
import engine.AiModelEngine
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CloudAiChatServer

/**
 * Opts in because setMain and UnconfinedTestDispatcher are experimental coroutine test APIs.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class NotebookDetailViewModelTest {

    /** The app's engine over the llama.cpp stand-in; records each prompt, and can play a model that answers in JSON. */
    private class RecordingEngine(private val real: AiModelEngine) : AiModelEngine by real {
        /**
         * Each generate call appends the whole message list it was given, so tests can read
         * prompts.single() or prompts.last() and inspect the first, system message.
         */
        val prompts = mutableListOf<List<ChatMessage>>()
        /**
         * When set, generate answers with a single emission of this function's output instead of
         * delegating; null keeps the wrapped engine's generation.
         */
        var jsonModel: ((List<ChatMessage>) -> String)? = null
        override fun generate(messages: List<ChatMessage>): Flow<String> {
            prompts += messages
            // The wrapped engine is used only when jsonModel is null, because flowOf always
            // returns a flow and the Elvis never fires otherwise.
            return jsonModel?.let { flowOf(it(messages)) } ?: real.generate(messages)
        }
    }

    /**
     * A device-settings repository with nothing stored that discards every save, given to the
     * llama.cpp engine.
     */
    private object NoDeviceSettings : DeviceSettingsRepository {
        override suspend fun get(): DeviceSettingsEntity? = null
        override fun observe() = flowOf(null)
        override suspend fun save(settings: DeviceSettingsEntity) = Unit
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Each test instance gets a fresh in-memory database; main-thread queries are allowed because
     * the repositories are called directly from the Robolectric test thread, which is the main
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    /**
     * A dynamic proxy implements SubscriptionManager: getCurrentTier returns a flow fixed at FREE,
     * and any other method call returns null.
     */
    private val free = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SubscriptionManager::class.java)) { _, method, _ ->
        if (method.name == "getCurrentTier") MutableStateFlow(SubscriptionTier.FREE) else null
    } as SubscriptionManager
    private lateinit var notebooks: NotebookRepositoryImpl
    private lateinit var engine: RecordingEngine
    private lateinit var viewModel: NotebookDetailViewModel

    /**
     * Four topics of twelve sentences each, one topic per line, for example "Sentence 1 tells
     * about comets and orbits in some detail." on the fourth line, so that a comet question can
     * rank an excerpt from that line first.
     */
    private val guide = listOf("tomatoes and watering", "soil and compost", "telescopes and planets", "comets and orbits")
        .joinToString("\n") { topic -> (1..12).joinToString(" ") { "Sentence $it tells about $topic in some detail." } }

    @Before
    fun setUp() {
        // With an unconfined Main dispatcher, viewModelScope launches start at once on the calling
        // thread, so state changes follow a call without a looper pass.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        // Registers the fake keystore before open builds the cloud settings repository and the
        // engines.
        FakeAndroidKeyStore.install()
    }

    @After
    fun tearDown() {
        // Restores the real Main dispatcher so the unconfined one does not carry into later tests.
        Dispatchers.resetMain()
    }

    /** Opens notebook "nb1" as the screen does (load, then observe), with a local model installed unless [withModel] is false. */
    private fun open(withModel: Boolean = true, cloudSetup: (CloudSettings) -> CloudSettings = { it }) {
        // update applies cloudSetup to the stored settings; the default identity leaves them
        // unchanged, while the cloud test adds its custom provider here before the model
        // repository reads them.
        val cloud = CloudSettingsRepositoryImpl(context).apply { update(cloudSetup) }
        val models = AIModelRepositoryImpl(context, OkHttpClient(), cloud)
        // Only when withModel is true: a .gguf file in the models directory gives the load a local
        // model to list and select.
        if (withModel) File(models.modelsDir, "Tiny-1B-Q4_0.gguf").writeBytes("GGUF".toByteArray() + ByteArray(64))
        File(context.filesDir, "notebooks").mkdirs()
        // Seeds the index with one notebook before the repository is built, so the repository
        // reads nb1 from disk.
        File(context.filesDir, "notebooks/notebooks_index.json").writeText("""[{"id":"nb1","title":"Science"}]""")
        notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
        // Waits up to 10 s until the repository's flow has read the seeded index, so loadNotebook
        // can find nb1.
        runBlocking { withTimeout(10_000) { notebooks.observeNotebooks().first { it.isNotEmpty() } } }
        // The hybrid engine joins the local llama.cpp engine and the cloud engine; wrapping it in
        // RecordingEngine captures every prompt sent to it.
        engine = RecordingEngine(HybridEngineImpl(LlamaCppEngineImpl(context, NoDeviceSettings, free), CloudModelEngine(context, cloud)))
        viewModel = NotebookDetailViewModel(
            notebooks, DocumentAttachmentStore(context, DocumentTextExtractor(context)), engine, models, cloud, MobileRagEngine(), free,
        )
        viewModel.loadNotebook("nb1")
        // The load has ended (it sets the notebook and the model together) before the notebook is observed.
        until { it.notebook != null && (!withModel || it.selectedModelPath != null) && it.availableModels.isNotEmpty() == (it.selectedModelPath != null) }
        // Feeds the observed notebook into the view model through NotebookDetailCollector,
        // launched in viewModelScope so the collection ends with the view model.
        viewModel.viewModelScope.launch { notebooks.observeNotebook("nb1").collect(NotebookDetailCollector(viewModel, 1)) }
    }

    /**
     * Blocks until uiState emits a state matching condition (the current value counts), fails with
     * a timeout after 30 s, and returns that state.
     */
    private fun until(condition: (NotebookDetailUiState) -> Boolean) = runBlocking {
        withTimeout(30_000) { viewModel.uiState.first(condition) }
    }

    /** The notebook's screen in an activity; [onOpenMenu] is its way to the plans. */
    private fun screen(onOpenMenu: () -> Unit = {}) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        .apply { setContent { NotebookDetailScreen("nb1", viewModel, {}, onOpenMenu) } }

    /**
     * Writes text to a file in the cache directory and returns its file URI as a string, the form
     * addSource takes.
     */
    private fun source(name: String, text: String) = Uri.fromFile(File(context.cacheDir, name).apply { writeText(text) }).toString()

    /**
     * Sends the question as typed input, then waits for generation to end so the reply is stored
     * before any assertion reads the chat.
     */
    private fun ask(question: String) {
        viewModel.onInputChanged(question)
        viewModel.sendMessage()
        until { !it.isGenerating }
    }

    @Test
    fun sourceAnswersAQuestionThroughRetrievalAndAReplyIsKeptAsNote() {
        open()
        viewModel.addSource(source("guide.txt", guide))
        // Waits both for the source to appear and for the upload flag to drop, then takes the only
        // source.
        val added = until { it.notebook!!.sources.isNotEmpty() && !it.isUploadingSource }.notebook!!.sources.single()
        assertEquals("guide.txt", added.name)

        ask("How do comets orbit?")

        // The prompt opens with the notebook context, the best chunk (the comets one) first, under its source's name.
        val context = engine.prompts.single().first()
        assertEquals(MessageRole.SYSTEM, context.role)
        // Keeps the text after the marker line, so the first excerpt begins at its header; the
        // text before the first blank line is that excerpt alone.
        val firstExcerpt = context.content.substringAfter("--- BEGIN NOTEBOOK SOURCES ---\n")
        assertTrue(firstExcerpt.startsWith("[Source: guide.txt"))
        assertTrue(firstExcerpt.substringBefore("\n\n").contains("comets and orbits"))
        // The stand-in's reply (the question's words reversed) lands in the notebook chat.
        val chat = notebooks.getNotebook("nb1")!!.messages
        // The chat holds exactly the user turn and the reply, whose words are the question's in
        // reverse order.
        assertEquals(listOf("How do comets orbit?", "orbit? comets do How"), chat.map { it.content })

        // Saves the reply as a note titled Orbits, which the repository stores with type note.
        viewModel.saveAsNote("Orbits", chat.last().content)
        assertEquals(listOf("Orbits" to "note"), notebooks.getNotebook("nb1")!!.notes.map { it.title to it.type })

        // FREE keeps one source per notebook: a second one opens the limit sheet and imports nothing.
        viewModel.addSource(source("more.txt", "More text."))
        assertTrue(viewModel.uiState.value.showMultiDocLimitSheet)
        assertEquals(1, notebooks.getNotebook("nb1")!!.sources.size)

        // Deleting the source (as the screen's confirm does) also removes its extracted text.
        DeleteSelectedAction(mutableStateOf<Any?>(added), viewModel, 0)()
        // The source is gone from the notebook, and the next line checks that the file at its
        // textPath was deleted too.
        assertTrue(notebooks.getNotebook("nb1")!!.sources.isEmpty())
        assertFalse(File(added.textPath).exists())
    }

    @Test
    fun studioActionIsSavedAsNoteAndAQuizIsParsedFromTheModelsJson() {
        open()
        viewModel.addSource(source("guide.txt", guide))
        until { it.notebook!!.sources.isNotEmpty() }

        // Runs the summary studio action; its result is stored as a note rather than as a chat
        // message.
        viewModel.executeStudioAction("summary")
        until { !it.isGenerating }
        val summary = notebooks.getNotebook("nb1")!!.notes.single()
        assertEquals(listOf("Summary Overview", "summary"), listOf(summary.title, summary.type))
        // The engine's reply reverses the words it is sent, so the note begins with the last words
        // of the summary request read backwards.
        assertTrue(summary.content.startsWith("structures. and ideas core their highlighting"))

        // A model answering in JSON with words around it, about the source the notebook context names.
        engine.jsonModel = { prompt ->
            val named = Regex("""\[Source: ([^|\]]+)""").find(prompt.first().content)!!.groupValues[1].trim()
            """Here is your quiz: {"title":"Sources","questions":[{"question":"Which file?","options":["$named","a.pdf","b.pdf","c.pdf"],"correctIndex":0}]} Good luck!"""
        }
        // Asks for one question on Files; the JSON model above answers, putting the source name
        // from the prompt's context as the first option.
        viewModel.generateQuiz(questionCount = 1, focus = "Files")
        // The note stands as a placeholder until the model's answer replaces it.
        val quizNote = until { s -> s.notebook!!.notes.any { it.type == "quiz" && it.content != "__GENERATING__" } }
            .notebook!!.notes.single { it.type == "quiz" }
        // The title comes from the JSON object, not from the words around it, so the object was
        // found inside the text.
        assertEquals("Sources", quizNote.title)
        // The stored content parses back as a quiz with exactly one question.
        val question = QuizJsonParser.parseQuiz(quizNote.content)!!.questions.single()
        // The options are shuffled; the correct index follows the right answer.
        assertEquals("guide.txt", question.options[question.correctIndex])
        // The quiz prompt states the requested count.
        assertTrue(engine.prompts.last().first().content.contains("Number of questions: 1"))
    }

    @Test
    fun cloudProviderModelsAnswerWithTheSourcesInTheirPrompt() {
        // The custom provider points at a local chat server and offers a single model, llama:8b.
        val provider = CustomCloudProvider(id = "p1", name = "Mine", baseUrl = CloudAiChatServer.start(), models = listOf("llama:8b"))
        // No local model file is written, so the cloud model is the only one on offer.
        open(withModel = false) { it.copy(customProviders = listOf(provider)) }
        // A cloud model is listed by an id joining cloud:custom:, the provider id and the model,
        // and labelled with the provider's name and the model.
        assertEquals(listOf("cloud:custom:p1:llama:8b" to "Mine · llama:8b"), until { it.availableModels.isNotEmpty() }.availableModels)
        viewModel.addSource(source("guide.txt", guide))
        until { it.notebook!!.sources.isNotEmpty() }

        ask("Which comets?")

        // The cloud prompt also carries the matching excerpt.
        assertTrue(engine.prompts.single().first().content.contains("comets and orbits"))
        // The chat server's reply is the question in upper case, which tells it apart from the
        // local engine's reversed words.
        assertEquals("WHICH COMETS?", notebooks.getNotebook("nb1")!!.messages.last().content)
    }

    @Test
    fun detailScreenShowsSourcesNotesAndAQuiz() {
        open()
        viewModel.addSource(source("guide.txt", guide))
        until { it.notebook!!.sources.isNotEmpty() }
        viewModel.saveAsNote("Orbits", "Comets orbit the sun.")
        // Set by the screen's menu callback, which the limit sheet's plans button calls at the end
        // of the test.
        var plansOpened = false
        val activity = screen { plansOpened = true }

        // Tabs are switched through the view model; the checks below show tab 1 listing the
        // source, tab 2 offering Summary Overview and tab 3 listing the note.
        viewModel.selectTab(1)
        assertTrue(shown(activity).contains("guide.txt"))
        viewModel.selectTab(2)
        assertTrue(shown(activity).contains("Summary Overview"))
        // The quiz sheet asks for 4 questions at the difficulty picked (Medium unless changed).
        click(activity, "Create quiz")
        // topmostFirst picks the matching text on the sheet that has just opened rather than text
        // behind it.
        click(activity, "Hard", topmostFirst = true)
        click(activity, "Create quiz", topmostFirst = true)
        // Waits until a prompt asking for four questions at Hard difficulty has been recorded.
        awaitMain("quiz asked") { engine.prompts.any { it.first().content.contains("Number of questions: 4\n- Difficulty level: Hard") } }
        viewModel.selectTab(3)
        assertTrue(shown(activity).contains("Orbits"))
        // Opens a one-question quiz directly, whose correct answer is option b at index 1.
        viewModel.openQuiz(NotebookQuizData("Sky", listOf(NotebookQuizQuestion(question = "Which?", options = listOf("a", "b"), correctIndex = 1))))
        assertTrue(shown(activity).contains("Which?"))
        // An answer is taken once; the results count it under the breakdown.
        click(activity, "b")
        click(activity, "See results")
        assertTrue(shown(activity).contains("Correct: 1 / 1|Question breakdown"))
        viewModel.closeQuiz()

        // The free plan's one-source limit sheet leads to the plans.
        viewModel.addSource(source("more.txt", "More text."))
        click(activity, "View Pro plans")
        assertTrue(plansOpened)
    }

    @Test
    fun chatSendsTheTenLatestTurnsAndScrollsToEachReply() {
        open()
        // The screen is shown before the questions, so it is already following the list when each
        // reply arrives.
        val activity = screen()
        (1..7).forEach { ask("Question $it?") }

        // The seventh question goes with the ten turns before it (questions 2 to 6 and their replies), once.
        val history = engine.prompts.last().filter { it.role != MessageRole.SYSTEM }.map { it.content }
        // For question 7, the history is Question 2? with 2? Question and so on up to 6, ten
        // messages, then the new question; question 1 and its reply fall outside the window.
        assertEquals((2..6).flatMap { listOf("Question $it?", "$it? Question") } + "Question 7?", history)
        // The list follows the conversation down to the latest reply.
        assertTrue(shown(activity).contains("7? Question"))
    }

    @Test
    fun withoutAUsableModelNothingIsGeneratedAndAnUnparsableQuizIsDropped() {
        // Without a model file or a cloud provider, asking stores a reply telling the user to
        // connect one, and a quiz request sets a warning instead of generating.
        open(withModel = false)
        ask("Hello?")
        assertTrue(notebooks.getNotebook("nb1")!!.messages.last().content.startsWith("To use Notebooks, please connect a Cloud Provider"))
        viewModel.generateQuiz()
        assertEquals("Please connect a Cloud Provider in Settings first.", viewModel.uiState.value.generationWarning)
        // Neither path reached the engine.
        assertTrue(engine.prompts.isEmpty())

        // Selecting a path with no file behind it makes the next question answer with a loading
        // error.
        viewModel.selectModel(File(context.filesDir, "missing.gguf").path)
        ask("Hello again?")
        assertTrue(notebooks.getNotebook("nb1")!!.messages.last().content.startsWith("Error loading model:"))

        // The stand-in answers the quiz request in words, not JSON: the placeholder note goes and an error shows.
        val model = File(context.filesDir, "Tiny-1B-Q4_0.gguf").apply { writeBytes("GGUF".toByteArray() + ByteArray(64)) }
        // With a model file selected, generation runs, but the reply is reversed words that hold
        // no quiz JSON.
        viewModel.selectModel(model.path)
        val activity = screen()
        viewModel.generateQuiz()
        // Waits until quizGenerationError is set and keeps that state for the flag check below.
        val state = until { !it.quizGenerationError.isNullOrEmpty() }
        assertEquals("Could not format quiz questions. Please try again.", state.quizGenerationError)
        // The error shows for a while, then leaves the messages free.
        assertTrue(shown(activity).contains("Could not format quiz questions."))
        // Runs the main looper until the message is no longer drawn.
        awaitMain("the error leaves") { !shown(activity).contains("Could not format quiz questions.") }
        // No placeholder quiz note is left behind.
        assertTrue(notebooks.getNotebook("nb1")!!.notes.isEmpty())
        assertFalse(state.isGeneratingQuiz)
    }
}
