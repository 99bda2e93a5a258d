/*
 * Runs the Hugging Face browser screen with real repositories against HuggingFaceStandIn and
 * LemonSqueezyStandIn. The test searches for one repo, expands it into its GGUF quantisations, and
 * taps a download that the view model refuses for an unpaid account. Billing is refreshed with
 * refreshFromServer before the view model is built, and the screen's callbacks are wired straight
 * to the view model's methods. The refusal is checked in the view model's operation message and in
 * the models repository's empty downloadStates.
 */
package app.ui.models

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.sync.AuthRepository
import app.sync.AuthState
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import com.veldafen.ai.data.local.ModelSettingsRepositoryImpl
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyApiClient
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyConfig
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import keystore.FakeAndroidKeyStore
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.HuggingFaceStandIn
import standin.LemonSqueezyStandIn

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class HuggingFaceBrowserScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun searchOpensARepoIntoQuantisationsAndTheUnpaidDownloadIsRefused() {
        FakeAndroidKeyStore.install()
        HuggingFaceStandIn.start()
        LemonSqueezyStandIn.start()
        // The billing configuration is saved before the client wrapper and any billing call are
        // made.
        LemonSqueezyConfig.save(context, "test-key", "12345", "veldafen", "111", "112", "211", "212")
        // Two files go into one repo and one into another, so the typed search, which lists only
        // Lantern-Chat-GGUF, can be told apart from the opening one, which lists both.
        HuggingFaceStandIn.addGguf("lamplight/Lantern-Chat-GGUF", "Lantern-Chat-Q4_K_M.gguf")
        HuggingFaceStandIn.addGguf("lamplight/Lantern-Chat-GGUF", "Lantern-Chat-Q6_K.gguf")
        HuggingFaceStandIn.addGguf("lamplight/Ember-Code-GGUF", "Ember-Code-Q4_0.gguf")
        val user = MutableStateFlow<AuthUser?>(AuthUser("user-1", "buyer@example.com", "Buyer", null))
        // getCurrentUser answers with the signed-in user flow, and every other method answers with
        // a flow holding a null AuthState.
        val signedIn = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthRepository::class.java)) { _, method, _ ->
            if (method.name == "getCurrentUser") user else MutableStateFlow<AuthState?>(null)
        } as AuthRepository
        // allowMainThreadQueries keeps Room from refusing queries made on the main thread, where
        // the screen and the test both run.
        val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
        val models = AIModelRepositoryImpl(context, OkHttpClient(), CloudSettingsRepositoryImpl(context))
        val subscription = SubscriptionRepositoryImpl(
            LemonSqueezyClientWrapper(context, LemonSqueezyApiClient(OkHttpClient()), signedIn, null)
        )
        // Billing answers "unpaid"; once that is known the view model refuses Hugging Face downloads.
        runBlocking { subscription.refreshFromServer() }
        val viewModel = ModelManagerViewModel(
            models, ModelSettingsRepositoryImpl(db.modelSettingsDao()), CloudSettingsRepositoryImpl(context),
            subscription, DiffusionModelRepository(context), context
        )
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            HuggingFaceBrowserScreen(
                model = viewModel,
                onBack = {},
                onQueryChange = viewModel::updateHuggingFaceQuery,
                onRetry = viewModel::retryHuggingFaceSearch,
                onLoadMore = viewModel::loadMoreHuggingFaceModels,
                onToggleModel = viewModel::toggleHuggingFaceModel,
                onDownloadVariant = viewModel::downloadHuggingFaceVariant,
            )
        }

        // hasSetTextAction finds the search field by its editability rather than its label. onNode
        // needs exactly one such node, so a second text field would fail this line.
        compose.onNode(hasSetTextAction()).performTextInput("lantern-chat")
        // The search waits out the typing debounce (400 ms) on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The opening search lists every repo the stand-in serves; the typed one lists only this repo.
        compose.waitUntil(30_000) {
            compose.onAllNodesWithText("Lantern-Chat-GGUF").fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("Ember-Code-GGUF").fetchSemanticsNodes().isEmpty()
        }

        // Only one repo row is listed by now, so there is a single Expand button to find.
        compose.onNodeWithContentDescription("Expand").performClick()
        // Quantisation names are matched as substrings because the rows show them inside longer
        // text.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Q6_K", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Q4_K_M", substring = true).assertExists()

        // The first Download button is used. The refusal is expected for any Hugging Face variant,
        // so which one it belongs to does not matter.
        compose.onAllNodesWithText("Download")[0].performClick()
        // Lets the click's work settle so that uiState holds the message when it is read.
        compose.waitForIdle()
        assertEquals("Hugging Face model downloads require Pro.", viewModel.uiState.value.operationMessage)
        // An empty downloadStates shows the refusal came before the models repository began any
        // download.
        assertTrue(models.downloadStates.value.isEmpty())
        // The database is closed here because the class has no @After.
        db.close()
    }
}
