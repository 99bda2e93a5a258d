/*
 * Checks that CloudSettingsRepositoryImpl saves API keys, custom providers and enabled providers
 * in its SharedPreferences file, and that a new instance reads the same values back. Keys must not
 * appear in that file as plain text. FakeAndroidKeyStore is installed before each test so the
 * repository's encryption has a keystore to work with under Robolectric. The second test writes
 * old single-endpoint preference keys directly and expects to get them back as one custom
 * provider.
 */
package com.veldafen.ai.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import keystore.FakeAndroidKeyStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class CloudSettingsRepositoryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun keystore() = FakeAndroidKeyStore.install()

    @Test
    fun keysAndCustomProvidersPersistAndReadBack() = runBlocking {
        val repo = CloudSettingsRepositoryImpl(context)
        // Nothing has been configured yet, so cloud use is reported as off.
        assertFalse(repo.isCloudEnabled.first())
        // update receives the current settings and stores the copy the lambda returns.
        repo.update {
            it.copy(
                openAiApiKey = "sk-openai-123",
                geminiApiKey = "gm-456",
                customProviders = listOf(
                    CustomCloudProvider(id = "c1", name = "Local", baseUrl = "http://10.0.0.2:8080/v1", apiKey = "ck-9", models = listOf("llama", "qwen")),
                ),
                enabledProviders = setOf("openai", "custom"),
            )
        }
        // Once keys and enabled providers are set, the flag reads true.
        assertTrue(repo.isCloudEnabled.first())

        val reread = CloudSettingsRepositoryImpl(context).getSettings()
        // The key map uses 'google' for the Gemini key and holds only these two entries; the
        // custom provider's key stays inside its provider entry.
        assertEquals(mapOf("openai" to "sk-openai-123", "google" to "gm-456"), reread.apiKeys)
        assertEquals(listOf(CustomCloudProvider("c1", "Local", "http://10.0.0.2:8080/v1", "ck-9", listOf("llama", "qwen"))), reread.customProviders)
        assertEquals(setOf("openai", "custom"), reread.enabledProviders)

        // Keys are stored encrypted, never as the plain text.
        val stored = context.getSharedPreferences("localai_cloud_settings_prefs", Context.MODE_PRIVATE).all.values.joinToString()
        // The check joins every raw value in the preferences file and searches it for both key
        // strings.
        assertFalse(stored.contains("sk-openai-123") || stored.contains("ck-9"))
    }

    @Test
    fun legacyCustomSlotIsReadAsOneProviderUntilTheListIsSaved() {
        // Only the old base-URL, model-name and verified-providers keys are written; no provider
        // list has ever been saved.
        context.getSharedPreferences("localai_cloud_settings_prefs", Context.MODE_PRIVATE).edit()
            .putString("key_custom_base_url", "https://llm.example.com/v1")
            .putString("key_custom_model_name", " mixtral ")
            .putString("key_verified_providers", "custom")
            .commit()
        val provider = CloudSettingsRepositoryImpl(context).get().customProviders.single()
        // Expected result: the fixed id 'custom-1' and name 'Custom Endpoint', an empty key, and
        // the model name with its spaces trimmed. With 'custom' in the verified list, the last
        // value is true.
        assertEquals(CustomCloudProvider("custom-1", "Custom Endpoint", "https://llm.example.com/v1", "", listOf("mixtral"), true), provider)
    }
}
