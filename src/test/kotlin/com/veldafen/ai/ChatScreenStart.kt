/*
 * Starts the whole app through MainActivity under Robolectric, with LocalAiApplication as the
 * application, and exercises the chat screen from there. The abstract base installs the fake
 * keystore before each test. Its launch method also finishes onboarding on the activity's chat
 * view model, and installModel writes a small GGUF file into filesDir/models. Each test drives the
 * screen with taps and clicks, then polls awaitMain on view model state or on the text from shown
 * until the effect appears.
 */
package com.veldafen.ai

import android.app.Activity
import android.Manifest
import com.k2fsa.sherpa.onnx.ToneCode
import com.veldafen.ai.data.voice.LoudspeakerAudioTrack
import org.robolectric.shadows.ShadowAudioRecord
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import app.settings.click
import app.settings.shown
import app.settings.signIn
import app.settings.tap
import app.settings.typeInto
import com.veldafen.ai.data.voice.VoiceTestFiles
import com.veldafen.ai.data.voice.defaultVoicePack
import com.veldafen.ai.presentation.settings.AccountViewModel
import com.veldafen.ai.presentation.settings.awaitMain
import com.veldafen.ai.testing.StandInSupabase
import io.github.jan.supabase.gotrue.OtpType
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import java.io.File
import keystore.FakeAndroidKeyStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.HuggingFaceStandIn
import standin.SupabaseStandIn

/**
 * The chat screen's effects and result callbacks (ChatScreenKt), from the app's start. One class a test, so each starts
 * the app in its own JVM: a second start in one JVM showed a chat that no longer updated.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocalAiApplication::class)
abstract class ChatScreenStart {
    protected val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Runs before every test body, so the keystore is in place before launch starts the app.
     */
    @Before
    fun setUp() = FakeAndroidKeyStore.install()

    /** The app started past its first-run onboarding. */
    protected fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { chatViewModel.completeOnboarding() }

    /**
     * The file is filled by ggufBytes(4096, 2). The default name matches the file
     * ChatVoiceConversationStartTest writes by hand.
     */
    protected fun installModel(name: String = "Tiny-1B-Q4_0.gguf") =
        File(context.filesDir, "models").apply { mkdirs() }.resolve(name).apply { writeBytes(HuggingFaceStandIn.ggufBytes(4096, 2)) }
}

class ChatScrollStartTest : ChatScreenStart() {
    /** J2: the list follows each new reply, the first question scrolled away (replies draw in TextViews, outside the texts). */
    @Test
    fun theChatListScrollsToEachNewReply() {
        installModel()
        val activity = launch()
        val chat = activity.chatViewModel.uiState
        // Each round waits for a ready model and an enabled input before typing, and for the reply
        // before the next round. After round n the list holds 2n messages, so after round 4 it
        // holds 8.
        for (n in 1..4) {
            awaitMain("model ready") { chat.value.isModelReady && activity.chatViewModel.inputState.value.isEnabled }
            activity.typeInto("", "question number $n")
            activity.tap(activity.getString(R.string.chat_send))
            awaitMain("reply $n") { !chat.value.isGenerating && chat.value.chatMessages.size == 2 * n }
        }
        // Only the questions are checked: question 4 must be in view and question 1 gone.
        val screen = shown(activity)
        assertTrue(screen, screen.contains("question number 4") && !screen.contains("question number 1"))
    }
}

class ChatMessageActionsStartTest : ChatScreenStart() {
    /** J3: a reply's row copies it to the clipboard and saves it, each announced (ChatActionHandler / ChatActionHandler2). */
    @Test
    fun aReplyIsCopiedAndSavedFromItsRow() {
        installModel()
        val activity = launch()
        val chat = activity.chatViewModel.uiState
        awaitMain("model ready") { chat.value.isModelReady && activity.chatViewModel.inputState.value.isEnabled }
        activity.typeInto("", "a question to keep")
        activity.tap(activity.getString(R.string.chat_send))
        awaitMain("reply") { !chat.value.isGenerating && chat.value.chatMessages.size == 2 }
        // The reply is taken from state before any tap, so the clipboard text and the saved id are
        // compared against the same message.
        val reply = chat.value.chatMessages.last()
        shown(activity) // lays the list out (Robolectric draws no frames), composing the reply's row
        activity.tap(activity.getString(R.string.btn_copy))
        val clipboard = context.getSystemService(android.content.ClipboardManager::class.java)!!
        // The clipboard is checked at once, while the toast is polled because it shows later.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text == reply.content)
        awaitMain("copied") { shown(activity).contains(activity.getString(R.string.toast_copied)) }
        activity.tap(activity.getString(R.string.btn_save))
        // Saving is checked both in savedMessageIds and by the saved toast on screen.
        awaitMain("saved") { reply.id in chat.value.savedMessageIds && shown(activity).contains(activity.getString(R.string.toast_saved)) }
    }
}

class ChatMicrophoneStartTest : ChatScreenStart() {
    /** J21: a denied microphone permission shows its message instead of dictating. */
    @Test
    fun aDeniedMicrophoneShowsItsMessage() {
        VoiceTestFiles.installAll(context, defaultVoicePack)
        val activity = launch()
        // Tapping dictate makes the activity ask for the permission. The request is read from the
        // shadow and answered with DENIED by calling onRequestPermissionsResult directly.
        activity.tap(activity.getString(R.string.chat_dictate))
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val screen = shown(activity)
        // On failure, the message shows what permissions were requested and what the screen held.
        assertTrue("${request.requestedPermissions.toList()} $screen", screen.contains(activity.getString(R.string.toast_permission_mic_required)))
        assertFalse(activity.chatViewModel.isDictating.value)
    }
}

class ChatPickersStartTest : ChatScreenStart() {
    /** J4/J5: the document picker's, the gallery's and the camera's results are attached to the next message. */
    @Test
    fun thePickersAndTheCameraAttachTheirResults() {
        // A tiny.gguf with an mmproj file, plus a tiny.model.json naming both, sets up a vision
        // model. The wait below only passes once visionProjectorPath is set.
        val model = installModel("tiny.gguf")
        File(model.parentFile, "mmproj-tiny.gguf").writeBytes(HuggingFaceStandIn.ggufBytes(1024, 2))
        File(model.parentFile, "tiny.model.json").writeText("{\"id\":\"tiny\",\"mainPath\":\"tiny.gguf\",\"mmprojPath\":\"mmproj-tiny.gguf\"}")
        val activity = launch()
        val chat = activity.chatViewModel.uiState
        awaitMain("vision model ready") { chat.value.isModelReady && chat.value.visionProjectorPath != null }
        // Opens the attach menu, picks the item, takes the intent started for a result, and
        // returns result with RESULT_OK. For the camera the result is null, so a PNG is first
        // written to the EXTRA_OUTPUT Uri that the app supplied.
        fun pick(item: Int, result: Intent?): Intent {
            activity.tap(activity.getString(R.string.chat_composer_attach_file))
            click(activity, activity.getString(item))
            val request = shadowOf(activity).nextStartedActivityForResult
            if (item == R.string.chat_composer_camera) request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.let { output ->
                context.contentResolver.openOutputStream(output)!!.use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
            return request.intent
        }
        // The document comes back as a file Uri to a cache file. The wait needs both
        // pendingDocument named notes.txt and that name on screen.
        val notes = File(context.cacheDir, "notes.txt").apply { writeText("The meeting is on Tuesday.") }
        pick(R.string.chat_composer_document, Intent().setData(Uri.fromFile(notes)))
        awaitMain("document attached") { chat.value.pendingDocument?.name == "notes.txt" && shown(activity).contains("notes.txt") }
        val picture = File(context.cacheDir, "picture.png")
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick(R.string.chat_composer_image, Intent().setData(Uri.fromFile(picture)))
        awaitMain("picture attached") { chat.value.pendingImagePath != null }
        // The gallery path is kept so the camera step can be told apart: its wait passes only once
        // pendingImagePath is set and differs from this path.
        val fromGallery = chat.value.pendingImagePath
        pick(R.string.chat_composer_camera, null)
        awaitMain("photo attached") { chat.value.pendingImagePath.let { it != null && it != fromGallery } }
    }
}

class ChatAccountMessagesStartTest : ChatScreenStart() {
    /** J33: a message of the account (here its sign-in) shows on the chat. */
    @Test
    fun theChatShowsTheAccountsMessages() {
        // The account is made with a second client. Sign-up is confirmed with the SIGNUP code that
        // SupabaseStandIn recorded for that email, so the app can then sign in with the password.
        StandInSupabase.configure(context)
        val email = StandInSupabase.newEmail()
        runBlocking {
            val other = StandInSupabase.client()
            other.auth.signUpWith(Email) { this.email = email; password = "secret-123" }
            other.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email, SupabaseStandIn.lastCode(email)!!)
        }
        val activity = launch()
        val account = ViewModelProvider(activity)[AccountViewModel::class.java]
        // signIn runs in the account view model's own scope, and the chat screen is then polled
        // for the announcement.
        account.viewModelScope.launch { account.signIn(email, "secret-123") }
        awaitMain("announced") { shown(activity).contains("Signed in successfully") }
    }
}

/** Its own JVM: the conversation times its audio against the screen, which a second start in one JVM delayed. */
class ChatVoiceConversationStartTest : ChatScreenStart() {
    /** J22 from the start: with a pack and a model installed, the chat's voice conversation hears a question, speaks the answer, and Stop ends it. */
    @Test
    @Config(shadows = [LoudspeakerAudioTrack::class])
    fun theChatHoldsAHandsFreeVoiceConversation() {
        VoiceTestFiles.installAll(context, defaultVoicePack)
        File(context.filesDir, "models/Tiny-1B-Q4_0.gguf").apply { parentFile!!.mkdirs() }.writeBytes(HuggingFaceStandIn.ggufBytes(4096, 2))
        // Recording permission is granted up front so the conversation can open the microphone
        // without a request.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // played is read and cleared under its own lock, as the audio side fills it.
        synchronized(LoudspeakerAudioTrack.played) { LoudspeakerAudioTrack.played.clear() }
        // 8,000 zero samples at 16 kHz give half a second of silence before the encoded question.
        val sound = FloatArray(8_000) + ToneCode.encode("why is the sky blue", 16_000)
        var position = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read fills exactly size samples, scaled by 32767 into 16-bit range, so 0.5
            // becomes 16383. Past the end it writes zeros and first sleeps 2 ms.
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                if (position >= sound.size) Thread.sleep(2)
                for (i in 0 until size) data[offset + i] = (sound.getOrElse(position++) { 0f } * 32767).toInt().toShort()
                return size
            }
        })
        // The source is cleared in finally so that it is removed even when the test fails.
        try {
            val activity = launch()
            awaitMain("model chosen") { !shown(activity).contains(activity.getString(R.string.chat_no_model_chip)) }
            activity.tap(activity.getString(R.string.voice_conversation))
            // Decodes everything played so far at 22,050 Hz.
            fun heard() = ToneCode.decode(synchronized(LoudspeakerAudioTrack.played) { LoudspeakerAudioTrack.played.toFloatArray() }, 22_050)
            // The expected answer is the question's words in reverse with spaces removed: "why is
            // the sky blue" gives blueskytheiswhy.
            awaitMain("the answer spoken") { heard().replace(" ", "") == "blueskytheiswhy" }
            val overlay = shown(activity)
            assertTrue(overlay, overlay.contains("why is the sky blue") && overlay.contains(activity.getString(R.string.voice_stop)))
            // After Stop, the button's text is already gone from the screen.
            click(activity, activity.getString(R.string.voice_stop))
            assertFalse(shown(activity).contains(activity.getString(R.string.voice_stop)))
        } finally {
            ShadowAudioRecord.clearSource()
        }
    }
}

class ChatPluginSheetStartTest : ChatScreenStart() {
    /** The chat's plugin sheet (PluginSheetRenderer): tapping the active plugin's chip shows it, and Remove ends the plugin. */
    @Test
    fun thePluginSheetRemovesTheActivePlugin() {
        val activity = launch()
        // The plugin is selected on the view model directly, and its chip shows as 💻, which is
        // clicked to open the sheet.
        activity.chatViewModel.selectPlugin("builtin.coding")
        awaitMain("plugin chip") { shown(activity).contains("💻") }
        click(activity, "💻")
        // The Remove label is clicked with topmostFirst set to true.
        click(activity, activity.getString(R.string.chat_remove_plugin), topmostFirst = true)
        awaitMain("plugin removed") { activity.chatViewModel.uiState.value.activePlugin == null && !shown(activity).contains("💻") }
    }
}
