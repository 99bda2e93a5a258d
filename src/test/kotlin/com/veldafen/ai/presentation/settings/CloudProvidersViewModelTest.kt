package com.veldafen.ai.presentation.settings

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.settings.CloudProvidersScreen
import app.settings.click
import app.settings.showScreen
import com.veldafen.ai.R
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import keystore.FakeAndroidKeyStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CloudAiChatServer

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class CloudProvidersViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun keystore() = FakeAndroidKeyStore.install()

    /** Runs the main looper until the test of [key] has finished, and returns its state. */
    private fun CloudProvidersViewModel.awaitTest(key: String): CloudTestState {
        val deadline = System.nanoTime() + 20_000_000_000L
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            val state = testStates.value[key]
            if (state != null && state != CloudTestState.Testing) return state
            Thread.sleep(20)
        }
        throw AssertionError("test of $key did not finish: ${testStates.value[key]}")
    }

    /** J30: keys are set; a custom provider is added from the screen, given a base URL and a model, tested and removed. */
    @Test
    @Config(qualifiers = "h3000dp")
    fun keysAndCustomProvidersAreSetTestedAndRemoved() {
        val repo = CloudSettingsRepositoryImpl(context)
        val vm = CloudProvidersViewModel(repo)

        vm.onProviderConfigChanged(CloudProviderType.OPENAI.name) { it.copy(apiKey = "sk-test-1", enabled = false) }
        val reread = CloudSettingsRepositoryImpl(context).get()
        assertEquals(mapOf("openai" to "sk-test-1"), reread.apiKeys)
        assertFalse("openai" in reread.enabledProviders)

        val screen = showScreen { CloudProvidersScreen(onBack = {}, onAction = {}, viewModel = vm) }
        click(screen, context.getString(R.string.cloud_providers_add_custom))
        awaitMain("provider added") { vm.settings.value.customProviders.size == 1 }
        val id = vm.settings.value.customProviders.single().id
        vm.updateCustomProvider(id) { it.copy(baseUrl = CloudAiChatServer.start()) }
        vm.addModelToCustomProvider(id, "  llama:8b ")
        vm.addModelToCustomProvider(id, "   ")
        assertEquals(listOf("llama:8b"), CloudSettingsRepositoryImpl(context).get().customProviders.single().models)

        var outcome: Boolean? = null
        vm.testCustomProvider(id) { outcome = it }
        assertEquals(CloudTestState.Result(ProviderReachability.Reachable, null), vm.awaitTest(id))
        assertEquals(true, outcome)

        vm.removeModelFromCustomProvider(id, "llama:8b")
        assertEquals(emptyList<String>(), vm.settings.value.customProviders.single().models)
        vm.deleteCustomProvider(id)
        assertTrue(CloudSettingsRepositoryImpl(context).get().customProviders.isEmpty())
    }

    @Test
    fun failedTestsAreClassified() {
        val vm = CloudProvidersViewModel(CloudSettingsRepositoryImpl(context))

        // No key: an error at once, and nothing is sent.
        var outcome: Boolean? = null
        vm.testProvider(CloudProviderType.GROQ.name) { outcome = it }
        assertEquals(CloudTestState.Error(ProviderErrorKind.Client, "API key missing."), vm.awaitTest("GROQ"))
        assertEquals(false, outcome)

        // The server answers but refuses a request without a model.
        vm.addCustomProvider()
        val id = vm.settings.value.customProviders.single().id
        vm.updateCustomProvider(id) { it.copy(baseUrl = CloudAiChatServer.start()) }
        vm.testCustomProvider(id)
        val refused = vm.awaitTest(id) as CloudTestState.Result
        assertEquals(ProviderReachability.Rejected, refused.reachability)
        assertEquals(CloudTestState.Error(ProviderErrorKind.Client, "model and messages are required"), refused.failure)

        // Plain http to a public host is never contacted.
        vm.updateCustomProvider(id) { it.copy(baseUrl = "http://example.com/v1", models = listOf("m")) }
        vm.testCustomProvider(id)
        assertEquals(ProviderReachability.Unreachable, (vm.awaitTest(id) as CloudTestState.Result).reachability)
    }
}
