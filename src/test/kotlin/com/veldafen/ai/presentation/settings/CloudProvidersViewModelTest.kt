package com.veldafen.ai.presentation.settings

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.settings.CloudProvidersScreen
import app.settings.ErrorState
import app.settings.PingFailure
import app.settings.PingSuccess
import app.settings.SettingOptions
import app.settings.click
import app.settings.showScreen
import app.settings.typeInto
import com.veldafen.ai.R
import com.veldafen.ai.data.engine.CloudModelEngine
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
import org.robolectric.shadows.ShadowToast
import standin.CloudAiChatServer

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class CloudProvidersViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun keystore() = FakeAndroidKeyStore.install()

    /** Runs the main looper until the test of [key] has finished, and returns its state. */
    private fun CloudProvidersViewModel.awaitTest(key: String): SettingOptions {
        val deadline = System.nanoTime() + 20_000_000_000L
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            val state = testStates.value[key]
            if (state != null && state != PingFailure.INSTANCE) return state
            Thread.sleep(20)
        }
        throw AssertionError("test of $key did not finish: ${testStates.value[key]}")
    }

    /** J30: keys are set; a custom provider is added from the screen, given a base URL and a model, tested and removed. */
    @Test
    @Config(qualifiers = "h3000dp")
    fun keysAndCustomProvidersAreSetTestedAndRemoved() {
        val repo = CloudSettingsRepositoryImpl(context)
        val vm = CloudProvidersViewModel(repo, CloudModelEngine(context, repo))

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

        var outcome: SettingOptions? = null
        vm.testCustomProvider(id) { outcome = it }
        assertTrue(vm.awaitTest("custom:$id") is PingSuccess)
        assertTrue(outcome is PingSuccess)
        assertTrue(vm.settings.value.customProviders.single().isVerified)

        vm.removeModelFromCustomProvider(id, "llama:8b")
        assertEquals(emptyList<String>(), vm.settings.value.customProviders.single().models)
        vm.deleteCustomProvider(id)
        assertTrue(CloudSettingsRepositoryImpl(context).get().customProviders.isEmpty())
    }

    /** A built-in card: its key entered, Connect checks it with the provider (ApiKeyValidator); it is switched on and connected, with the test's toast; Disconnect clears it. */
    @Test
    @Config(qualifiers = "h3000dp")
    fun aBuiltInProviderIsConnectedFromItsCard() {
        CloudAiChatServer.routeProviders()
        val repo = CloudSettingsRepositoryImpl(context)
        val vm = CloudProvidersViewModel(repo, CloudModelEngine(context, repo))
        val screen = showScreen { CloudProvidersScreen(onBack = {}, onAction = {}, viewModel = vm) }
        // The last empty key field and the last Connect button are OpenRouter's card's.
        screen.typeInto("", "sk-or")
        click(screen, context.getString(R.string.cloud_providers_connect_btn), last = true)
        awaitMain("connected") { "openrouter" in vm.settings.value.verifiedProviders }
        assertTrue("openrouter" in repo.get().enabledProviders)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connected to OpenRouter in "))
        // Once connected, the card (shown again: after another test the first screen draws no new frames) disconnects it.
        val connected = showScreen { CloudProvidersScreen(onBack = {}, onAction = {}, viewModel = vm) }
        click(connected, context.getString(R.string.cloud_providers_disconnect_btn))
        awaitMain("disconnected") { "openrouter" !in vm.settings.value.verifiedProviders }
        // Anthropic's and Gemini's key checks (their own paths and key headers) connect too.
        for (provider in listOf("anthropic", "gemini")) {
            vm.testProvider(provider, "key-$provider")
            assertTrue(vm.awaitTest(provider) is PingSuccess)
            assertTrue(provider in repo.get().enabledProviders)
        }
    }

    /** Failed tests show why: no key, a refusing server (its message), an endpoint never contacted. */
    @Test
    fun failedTestsShowTheirMessages() {
        val repo = CloudSettingsRepositoryImpl(context)
        val vm = CloudProvidersViewModel(repo, CloudModelEngine(context, repo))

        // No key: nothing is sent.
        vm.testProvider("groq")
        assertEquals(ErrorState("Groq API key is empty"), vm.awaitTest("groq"))

        // The server answers but refuses a request without a model: its message, and the provider is not verified.
        vm.addCustomProvider()
        val id = vm.settings.value.customProviders.single().id
        vm.updateCustomProvider(id) { it.copy(baseUrl = CloudAiChatServer.start(), isVerified = true) }
        vm.testCustomProvider(id)
        assertEquals(ErrorState("model and messages are required"), vm.awaitTest("custom:$id"))
        assertFalse(vm.settings.value.customProviders.single().isVerified)

        // Plain http to a public host is never contacted.
        vm.updateCustomProvider(id) { it.copy(baseUrl = "http://example.com/v1", models = listOf("m")) }
        vm.testCustomProvider(id)
        assertTrue((vm.awaitTest("custom:$id") as ErrorState).message.startsWith("http:// sends your API key"))
        // A public name that begins like a private IPv6 address is public too.
        vm.updateCustomProvider(id) { it.copy(baseUrl = "http://fdroid.example.com/v1") }
        vm.testCustomProvider(id)
        assertTrue((vm.awaitTest("custom:$id") as ErrorState).message.startsWith("http:// sends your API key"))
    }
}
